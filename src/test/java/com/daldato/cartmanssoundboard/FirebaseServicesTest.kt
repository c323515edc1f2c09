/*
 * Starts each Firebase service the way the system would, with an event intent and startCommand,
 * then checks the result through the NotificationManager shadow or the log. The messaging
 * service's base class turns the intent's "from" and "body" extras into a RemoteMessage. A message
 * without "body" has no notification part, so the second test expects nothing to be posted.
 */
package com.daldato.cartmanssoundboard

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FirebaseServicesTest {
    @Test
    fun pushMessageIsPostedAsNotificationOpeningTheApp() {
        val message = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("body", "New sounds!")
        // Runs onStartCommand with flags 0 and start id 1. The base class dispatches on the
        // intent's action.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 1)

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // The service posts under notification id 0.
        val notification = shadowOf(manager).getNotification(0)
        assertEquals("FCM Message", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("New sounds!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // A posted message uses the launcher icon, cancels itself when tapped and plays a raw
        // sound through an android.resource URI built from the package name and the resource id.
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        assertTrue(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
        assertEquals(Uri.parse("android.resource://com.daldato.cartmanssoundboard/" + R.raw.cartman_suckmyballs), notification.sound)
        // The content intent's saved intent shows which screen a tap opens.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
    }

    @Test
    fun dataOnlyMessagePostsNothing() {
        val message = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
        Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        assertEquals(0, shadowOf(manager).size())
    }

    @Test
    fun newTokenIsLogged() {
        val refresh = Intent("com.google.firebase.INSTANCE_ID_EVENT")
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java, refresh).create().startCommand(0, 1)
        // One token refresh writes exactly one LOTTIE log line and nothing else under that tag.
        assertEquals(listOf("Refreshed token received"), ShadowLog.getLogsForTag("LOTTIE").map { it.msg })
    }
}
