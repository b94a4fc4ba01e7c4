/*
 * Stand-in for the OpenTok Android SDK's BaseVideoRenderer style constants (not served here).
 */
package com.opentok.android

abstract class BaseVideoRenderer {
    companion object {
        const val STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE"
        const val STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL"
    }
}
