package com.renmenia.knok_doctors

import android.os.Looper
import backend.Backend
import com.renmenia.knok_doctors.launcher.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.DynamicUrls

/**
 * The start command: the stand-in backend on 127.0.0.1, then LauncherActivity through the real
 * application and component, following each screen it opens.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val backend = Backend()
        DynamicUrls.testBaseUrl = backend.start()
        println("Backend: ${DynamicUrls.testBaseUrl}")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20000
        var next = shadowOf(launcher).nextStartedActivity
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            next = shadowOf(launcher).nextStartedActivity
        }
        println("LauncherActivity opened: ${next?.component?.className}")
        backend.shutdown()
    }
}
