/*
 * Stand-in for the OpenTok Android SDK's SubscriberKit and Subscriber (not served here): a remote
 * stream, shown as a plain view, that connects once the session subscribes to it.
 */
package com.opentok.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * No video is received and the view stays blank, while OpenTok decodes and shows the remote
 * stream.
 */
open class SubscriberKit(context: Context, val stream: Stream) {

    interface VideoListener {
        fun onVideoDataReceived(subscriberKit: SubscriberKit?)
        fun onVideoDisabled(subscriberKit: SubscriberKit?, reason: String?)
        fun onVideoEnabled(subscriberKit: SubscriberKit?, reason: String?)
        fun onVideoDisableWarning(subscriberKit: SubscriberKit?)
        fun onVideoDisableWarningLifted(subscriberKit: SubscriberKit?)
    }

    interface SubscriberListener {
        fun onConnected(subscriberKit: SubscriberKit?)
        fun onDisconnected(subscriberKit: SubscriberKit?)
        fun onError(subscriberKit: SubscriberKit?, opentokError: OpentokError?)
    }

    private var subscriberListener: SubscriberListener? = null
    private var videoListener: VideoListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    val view: View = View(context)
    val styles = mutableMapOf<String, String>()

    fun setSubscriberListener(listener: SubscriberListener?) {
        subscriberListener = listener
    }

    fun setVideoListener(listener: VideoListener?) {
        videoListener = listener
    }

    fun setStyle(key: String, value: String) {
        // Styles are only stored here, while OpenTok hands them to the renderer.
        styles[key] = value
    }

    internal fun connect() {
        mainHandler.post {
            subscriberListener?.onConnected(this)
            videoListener?.onVideoDataReceived(this)
        }
    }
}

class Subscriber private constructor(context: Context, stream: Stream) : SubscriberKit(context, stream) {
    class Builder(private val context: Context, private val stream: Stream?) {
        fun build(): Subscriber = Subscriber(context, requireNotNull(stream))
    }
}
