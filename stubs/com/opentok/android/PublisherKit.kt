/*
 * Stand-in for the OpenTok Android SDK's PublisherKit and Publisher (not served here): the local
 * camera and mic, shown as a plain view.
 */
package com.opentok.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Nothing is captured and the view stays blank, while OpenTok captures and shows the camera.
 */
open class PublisherKit(context: Context) {

    interface PublisherListener {
        fun onStreamCreated(publisherKit: PublisherKit?, stream: Stream?)
        fun onStreamDestroyed(publisherKit: PublisherKit?, stream: Stream?)
        fun onError(publisherKit: PublisherKit?, opentokError: OpentokError?)
    }

    private var listener: PublisherListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    val view: View = View(context)
    var stream: Stream? = null
        private set
    var publishAudio = true
    var cameraIndex = 0
        private set

    fun setPublisherListener(listener: PublisherListener?) {
        this.listener = listener
    }

    fun cycleCamera() {
        // Only an index flips here, while OpenTok switches cameras.
        cameraIndex = (cameraIndex + 1) % 2
    }

    internal fun createStream() {
        stream = Stream("publisher-${System.identityHashCode(this)}")
        mainHandler.post { listener?.onStreamCreated(this, stream) }
    }

    internal fun destroyStream() {
        val destroyed = stream ?: return
        stream = null
        mainHandler.post { listener?.onStreamDestroyed(this, destroyed) }
    }
}

class Publisher private constructor(context: Context) : PublisherKit(context) {
    class Builder(private val context: Context) {
        fun build(): Publisher = Publisher(context)
    }
}
