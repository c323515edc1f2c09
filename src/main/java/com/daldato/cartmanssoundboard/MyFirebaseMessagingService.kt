/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into local
 * system notifications. onMessageReceived passes the payload body to sendNotification, then logs
 * the sender and body. sendNotification builds a pending intent that opens MainActivity and posts
 * a notification that plays a sound bundled in the app's raw resources.
 */
package com.daldato.cartmanssoundboard

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {


    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // Data-only messages have a null notification, so nothing is posted for them, but they are
        // still logged below.
        remoteMessage!!.notification?.let { sendNotification(it.body) }
        Log.d(TAG, "From: " + remoteMessage.from!!)
        Log.d(TAG, "Notification Message Body: " + remoteMessage.notification?.body)

    }

    private fun sendNotification(messageBody: String?) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent be sent only once, and CLEAR_TOP brings an
        // existing MainActivity to the front instead of stacking a new one.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT)

        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(Uri.parse("android.resource://" + packageName + "/" + R.raw.cartman_suckmyballs))
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // With a fixed ID of 0, each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    companion object {

        private val TAG = "Firebase_MSG"
    }
}
