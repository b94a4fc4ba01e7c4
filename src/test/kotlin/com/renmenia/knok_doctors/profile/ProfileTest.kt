/*
 * Checks the profile screen against the fake backend. It loads the doctor's fields, geocodes the
 * stored position back to a zip code, and enables save only while the name is set. Tapping the
 * range row geocodes the zip code off the main thread before starting the range screen for result.
 * The languages row starts the picker, and the choices are read from shared preferences when the
 * result returns. Saving sends name, range, texts, coordinates, languages and an optional photo. A
 * zip code with no match shows a dialog and blocks the save, and a failing geocoder still lets the
 * profile load with an empty zip code.
 */
package com.renmenia.knok_doctors.profile

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import android.view.View
import android.widget.TextView
import backend.LISBON_LAT
import backend.LISBON_LNG
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.ZipCodeGeocoder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.util.Base64

@Config(shadows = [ZipCodeGeocoder::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the ImageView decodes the picked photo
class ProfileTest : AppTest() {

    /**
     * Set by openProfile or by the test itself; every field helper reads this activity.
     */
    private lateinit var profile: ProfileActivity
    private fun field(id: Int) = profile.findViewById<TextView>(id)
    private fun tap(id: Int) = profile.findViewById<View>(id).performClick()
    private fun fields(vararg ids: Int) = ids.map { field(it).text.toString() }

    private fun openProfile() {
        signIn()
        profile = launch()
        // Waiting on the zip code field covers both the profile load and the reverse geocode that
        // fills it.
        await<Boolean> { field(R.id.zipcode_et).text.isNotEmpty() }
    }

    @Test
    fun loadsEditsAndSavesTheProfileWithAndWithoutAPhoto() {
        openProfile()
        val save = field(R.id.save_button)
        with(backend.doctor) {
            // The range shows preferredDistance formatted in km, and the languages show as a
            // comma-joined list.
            assertEquals(listOf(professionalName, "10 km", presentation, academicBackground, "English, Portuguese", "1100-148"),
                fields(R.id.name_et, R.id.range_to_home_visit_tv, R.id.resume_et, R.id.academic_background_ev, R.id.languages_textView, R.id.zipcode_et))
        }
        // An empty name disables save.
        field(R.id.name_et).text = ""
        assertFalse(save.isEnabled)
        field(R.id.name_et).text = "Dr. Ana M. Ribeiro"
        field(R.id.resume_et).text = "Family doctor."
        field(R.id.academic_background_ev).text = "MD, PhD"
        field(R.id.zipcode_et).text = "1250-096"
        assertTrue(save.isEnabled)

        tap(R.id.range_to_home_visit_container)
        assertNull(shadowOf(profile).peekNextStartedActivityForResult()) // the zip code is looked up off the main thread
        val range = await { shadowOf(profile).nextStartedActivityForResult }.intent
        assertEquals(SetLocationRangeActivity::class.java.name, range.component?.className)
        // The edited zip code 1250-096 is sent to the range screen as these coordinates, along
        // with the current range of 10 under Range.
        assertEquals(listOf(38.7205, -9.1466, 10.0), listOf("latitude", "longitude", "Range").map { range.getDoubleExtra(it, 0.0) })
        // The range screen returns text such as 7 km, which is saved as a preferredDistance of
        // 7.0.
        shadowOf(profile).receiveResult(range, RESULT_OK, Intent().putExtra("Range", "7 km"))
        tap(R.id.languages_layout)
        val picker = shadowOf(profile).nextStartedActivityForResult.intent
        assertEquals(4, (picker.getSerializableExtra("languages") as List<*>).size)
        // Choices are written straight to preferences, keyed by language name, before the picker's
        // result returns with no data.
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
            .putBoolean("Portuguese", false).putBoolean("French", true).commit()
        shadowOf(profile).receiveResult(picker, RESULT_OK, null)
        assertEquals(listOf("7 km", "English, French"), fields(R.id.range_to_home_visit_tv, R.id.languages_textView))

        save.performClick()
        await { ShadowToast.getTextOfLatestToast() == profile.getString(R.string.profile_update_success) }
        backend.locked {
            // photo stays null because no photo has been picked yet.
            assertEquals(listOf("Dr. Ana M. Ribeiro", 7.0, "Family doctor.", "MD, PhD", 38.7205, -9.1466, listOf("English", "French"), null),
                with(doctor) { listOf(professionalName, preferredDistance, presentation, academicBackground, preferredLat, preferredLng, languages, photo) })
        }

        // The photo tap is made with storage read permission already granted.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(R.id.doctor_photo_iv)
        val chooser = shadowOf(profile).nextStartedActivityForResult
        // The bytes decoded from PNG are written to a cache file, whose file URI is returned as
        // the picked photo.
        val photo = File(context.cacheDir, "me.png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        shadowOf(profile).receiveResult(chooser.intent, RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        field(R.id.name_et).text = "Dr. Ana Ribeiro"
        save.performClick()
        // Two toasts mean one per save.
        await { ShadowToast.shownToastCount() == 2 }
        // The uploaded photo bytes must match the file exactly.
        backend.locked { assertArrayEquals(photo.readBytes(), doctor.photo) }
        // The languages from the first save are kept by the second save.
        assertEquals("Dr. Ana Ribeiro" to listOf("English", "French"), backend.doctor.let { it.professionalName to it.languages })
    }

    @Test
    fun aZipCodeWithNoMatchOpensTheZipDialogAndIsNotSaved() {
        openProfile()
        field(R.id.zipcode_et).text = "9999-999"
        tap(R.id.range_to_home_visit_container)
        await { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val range = await { shadowOf(profile).nextStartedActivityForResult }.intent
        assertEquals(SetLocationRangeActivity::class.java.name, range.component?.className)
        // Without a match, no coordinates are sent to the range screen.
        assertFalse(range.hasExtra("latitude"))

        tap(R.id.save_button)
        // Saving with an unmatched zip code is refused locally, and the stored coordinates stay as
        // seeded.
        assertEquals(profile.getString(R.string.zip_code_incorrect), ShadowToast.getTextOfLatestToast())
        backend.locked { assertEquals(LISBON_LAT to LISBON_LNG, doctor.preferredLat to doctor.preferredLng) }
    }

    @Test
    @Config(shadows = [NoGeocoderService::class])
    fun theProfileLoadsWhenTheGeocoderFails() {
        signIn()
        profile = launch()
        await { field(R.id.name_et).text.isNotEmpty() }
        // The zip code stays empty when reverse geocoding throws.
        assertEquals(listOf(backend.doctor.academicBackground, ""), fields(R.id.academic_background_ev, R.id.zipcode_et))
    }

    companion object {
        /**
         * Base64 text that is decoded into the picked photo file.
         */
        private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}

/** A device with no network or geocoder service: the lookup fails. */
@Implements(Geocoder::class)
class NoGeocoderService {
    /**
     * Every reverse lookup throws, whatever the coordinates and result count.
     */
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int): List<Any> = throw IOException("Service not Available")
}
