/*
 * Stand-in for the OpenTok Android SDK's Stream (not served here).
 */
package com.opentok.android

data class Stream(val streamId: String)
