package com.renmenia.knok_doctors

import com.renmenia.knok_doctors.launcher.LauncherActivity
import org.junit.Test

/**
 * The start command: the stand-in backend on 127.0.0.1, then LauncherActivity through the real
 * application and component, printing the screen it goes on to.
 */
class AppStart : AppTest() {
    @Test
    fun start() {
        println("Backend: ${unnamed.DynamicUrls.testBaseUrl}")
        println("LauncherActivity opened: ${nextStarted(launch<LauncherActivity>()).component?.className}")
    }
}
