package com.renmenia.knok_doctors

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import backend.Backend
import backend.LISBON_LAT
import backend.LISBON_LNG
import com.renmenia.knok_doctors.di.modules.DataModule
import com.renmenia.knok_doctors_data.SharedPreferencesManager
import com.squareup.picasso.PicassoProvider
import java.util.Locale
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import unnamed.DynamicUrls

/**
 * Tests through the app as it joins itself: the real application and component, against the
 * stand-in backend started in-process on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val backend = Backend()
    protected val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The app's preferences, as its data module provides them.
     */
    protected val prefs: SharedPreferencesManager get() = DataModule().providesSharedPreferencesManager(context)

    @Before
    fun startBackend() {
        DynamicUrls.testBaseUrl = backend.start()
        // A device creates the manifest's providers (Picasso's) at start; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun stopBackend() {
        backend.shutdown()
    }

    /**
     * The sample doctor's session, saved where the app keeps it after signing in.
     */
    protected fun signIn() {
        prefs.saveAuthToken(backend.issueToken())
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

/**
 * The platform geocoder needs a device service; this one knows two Lisbon zip codes, with or
 * without their dash.
 */
@Implements(Geocoder::class)
class ZipCodeGeocoder {
    @Implementation
    fun getFromLocationName(name: String, max: Int) = PLACES.filter { name.replace("-", "").contains(it.postalCode.replace("-", "")) }

    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int) = PLACES.filter { it.latitude == lat && it.longitude == lng }

    companion object {
        private val PLACES = listOf("1100-148" to (LISBON_LAT to LISBON_LNG), "1250-096" to (38.7205 to -9.1466))
            .map { (zip, at) -> Address(Locale.US).apply { postalCode = zip; latitude = at.first; longitude = at.second } }
    }
}
