/*
 * Handles Firebase Instance ID token refreshes: it reads the current registration token, logs its
 * arrival and passes it to sendRegistrationToServer.
 */
package com.daldato.cartmanssoundboard

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        // The non-null assertion throws if Firebase reports no token at this point.
        val refreshedToken = FirebaseInstanceId.getInstance().token!!
        Log.d("LOTTIE", "Refreshed token received")
        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(token: String) {
    }
}
