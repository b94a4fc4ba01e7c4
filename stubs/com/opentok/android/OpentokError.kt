/*
 * Stand-in for the OpenTok Android SDK's OpentokError (not served here).
 */
package com.opentok.android

class OpentokError(val errorDomain: String, val errorCode: Int, val message: String)
