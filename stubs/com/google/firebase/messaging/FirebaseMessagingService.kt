/*
 * Stand-in for Firebase Cloud Messaging's service and message (Google's servers deliver real
 * pushes): the service the app extends, and a message carrying its data payload.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(val data: Map<String, String>)
