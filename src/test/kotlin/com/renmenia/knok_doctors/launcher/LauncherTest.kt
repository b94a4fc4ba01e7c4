/*
 * Checks where the launcher sends the user. Without a session it opens login, and with one it
 * opens the main screen. For a reset-password link it opens the reset screen on top of login and
 * stores the link's token as the doctor token. It also checks that the backend's settings are
 * copied into the remote.featureflags preferences. The second test steps the main looper by hand
 * and stops the launcher once it opens a screen, to show that the reset screen still follows.
 */
package com.renmenia.knok_doctors.launcher

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.DoctorMainActivity
import com.renmenia.knok_doctors.auth.LoginActivity
import com.renmenia.knok_doctors.auth.ResetPasswordActivity
import com.renmenia.knok_doctors_data.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LauncherTest : AppTest() {

    /** The screens the launcher opens, the last one (on top) first. */
    private fun opened(intent: Intent? = null): List<String?> {
        val launcher = launch<LauncherActivity>(intent)
        val first = nextStarted(launcher).component?.className
        // A link makes the launcher start two screens, so a second started intent is read.
        return if (intent == null) listOf(first) else listOf(first, nextStarted(launcher).component?.className)
    }

    @Test
    fun launchOpensLoginMainOrResetPasswordAndStoresTheSettings() {
        // A server setting of false must replace the default true that is read back below.
        backend.settings["video_call_feature"] = false
        assertEquals(listOf(LoginActivity::class.java.name), opened())
        assertFalse(context.getSharedPreferences("remote.featureflags", Context.MODE_PRIVATE).getBoolean("video_call_feature", true))

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://doctors.example.com/reset-password?token=XYZ"))
        assertEquals(listOf(ResetPasswordActivity::class.java.name, LoginActivity::class.java.name), opened(link))
        // The token from the link's query is saved under the key that holds a session token.
        assertEquals("XYZ", context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            .getString(SharedPreferencesManager.DOCTOR_TOKEN, null))

        // Once signed in, the launcher goes straight to the main screen.
        signIn()
        assertEquals(listOf(DoctorMainActivity::class.java.name), opened())
    }

    @Test
    fun aResetLinkOpensTheResetScreenThoughTheFirstScreenStopsTheLauncher() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://doctors.example.com/reset-password?token=XYZ"))
        val controller = Robolectric.buildActivity(LauncherActivity::class.java, link).setup()
        // Tasks are run one at a time, for at most ten seconds, only until the launcher has
        // started its first screen.
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(controller.get()).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).runOneTask()
        controller.pause().stop() // as a device does once the opened screen covers the launcher
        // The reset screen must still be the started screen after the launcher has stopped.
        assertEquals(ResetPasswordActivity::class.java.name, nextStarted(controller.get()).component?.className)
    }
}
