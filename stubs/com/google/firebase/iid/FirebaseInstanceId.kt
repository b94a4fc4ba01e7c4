/*
 * Stand-in for Firebase Instance ID (Google's servers issue the real token): this install's
 * token, issued once per process by the stand-in.
 */
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(token))

    companion object {
        private val instance = FirebaseInstanceId()
        private val token = UUID.randomUUID().toString()

        @JvmStatic
        fun getInstance() = instance
    }
}

class InstanceIdResult(val token: String)
