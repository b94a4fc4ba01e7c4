package com.renmenia.knok_doctors

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import backend.Backend
import com.renmenia.knok_doctors_data.SharedPreferencesManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.DynamicUrls

/**
 * Tests through the app as it joins itself: the real application and component, against the
 * stand-in backend started in-process on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val backend = Backend()
    protected val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        DynamicUrls.testBaseUrl = backend.start()
    }

    @After
    fun stopBackend() {
        backend.shutdown()
    }

    /**
     * The sample doctor's session, saved where the app keeps it after signing in.
     */
    protected fun signIn() {
        SharedPreferencesManager(context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE), context)
            .saveAuthToken(backend.issueToken())
    }

    /**
     * Runs the main looper until the condition gives a value other than null or false, while
     * background work (requests, Rx) goes on in its own threads.
     */
    protected fun <T> await(timeoutMs: Long = 10_000, condition: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = condition()
            if (value != null && value != false) return value
            check(System.currentTimeMillis() < deadline) { "Timed out waiting" }
            Thread.sleep(20)
        }
    }

    protected inline fun <reified A : Activity> launch(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    /**
     * The next activity the given one starts.
     */
    protected fun nextStarted(activity: Activity): Intent = await { shadowOf(activity).nextStartedActivity }
}
