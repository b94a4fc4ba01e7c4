/*
 * Stand-in for the OpenTok Android SDK's Session (not served here): a session that "connects" at
 * once and reports the streams a caller adds, so the call screen runs without the video service.
 */
package com.opentok.android

import android.content.Context
import android.os.Handler
import android.os.Looper

class Session private constructor(val sessionId: String?) {

    class Builder(context: Context, apiKey: String, private val sessionId: String?) {
        fun build(): Session = Session(sessionId).also { last = it }
    }

    interface SessionListener {
        fun onConnected(session: Session?)
        fun onDisconnected(session: Session?)
        fun onStreamReceived(session: Session?, stream: Stream?)
        fun onStreamDropped(session: Session?, stream: Stream?)
        fun onError(session: Session?, opentokError: OpentokError?)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: SessionListener? = null
    var token: String? = null
        private set
    var isConnected = false
        private set
    val publishers = mutableListOf<Publisher>()
    val subscribers = mutableListOf<Subscriber>()

    fun setSessionListener(listener: SessionListener?) {
        this.listener = listener
    }

    /**
     * Without a token the connection fails, as the service would refuse it.
     */
    fun connect(token: String?) {
        this.token = token
        mainHandler.post {
            if (token.isNullOrEmpty()) {
                listener?.onError(this, OpentokError("Session", 1004, "Authentication error: no token"))
            } else {
                isConnected = true
                listener?.onConnected(this)
            }
        }
    }

    fun disconnect() {
        if (!isConnected) return
        isConnected = false
        publishers.forEach { it.destroyStream() }
        mainHandler.post { listener?.onDisconnected(this) }
    }

    fun publish(publisher: Publisher?) {
        publisher ?: return
        publishers.add(publisher)
        publisher.createStream()
    }

    fun subscribe(subscriber: Subscriber?) {
        subscriber ?: return
        subscribers.add(subscriber)
        subscriber.connect()
    }

    /**
     * The far side joins: the stream is reported as the service would.
     */
    fun addStream(streamId: String): Stream = Stream(streamId).also { mainHandler.post { listener?.onStreamReceived(this, it) } }

    fun dropStream(stream: Stream) {
        subscribers.removeAll { it.stream == stream }
        mainHandler.post { listener?.onStreamDropped(this, stream) }
    }

    companion object {
        /**
         * The last session built, for the side that plays the far end.
         */
        var last: Session? = null
            private set
    }
}
