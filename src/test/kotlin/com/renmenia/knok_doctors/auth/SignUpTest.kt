/*
 * Walks the three-page sign-up flow: credentials, practice settings and resume. Each page has a
 * next or finish button that stays disabled until the page is complete. The settings page geocodes
 * the zip code off the main thread, with ZipCodeGeocoder shadowing the geocoder, before opening
 * the range screen; the test feeds that screen's result back by hand. The resume page shows the
 * languages chosen in the picker once the activity is paused and resumed. A second test checks
 * that paging shows only the current page's buttons and leaves the toolbar title empty.
 */
package com.renmenia.knok_doctors.auth

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.viewpager.widget.ViewPager
import backend.LISBON_LAT
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.ZipCodeGeocoder
import com.renmenia.knok_doctors.profile.LanguagesSettingsActivity
import com.renmenia.knok_doctors.profile.SetLocationRangeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

class SignUpTest : AppTest() {

    @Test
    @Config(shadows = [ZipCodeGeocoder::class])
    fun eachStepNeedsItsFieldsAndOpensTheRangeAndLanguageScreens() {
        // A controller is kept so the activity can later be paused and resumed before the
        // languages summary is read.
        val controller = Robolectric.buildActivity(SignUpActivity::class.java).setup()
        val signUp = controller.get()
        fun fill(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> signUp.findViewById<EditText>(id).setText(text) }
        fun button(id: Int) = signUp.findViewById<Button>(id)
        // Waits until sign-up starts something for result, checks the target class and returns the
        // intent.
        fun opened(type: Class<*>) = await { shadowOf(signUp).nextStartedActivityForResult }.intent
            .also { assertEquals(type.name, it.component?.className) }

        fill(R.id.first_name_ev to "Ana", R.id.last_name_ev to "Ribeiro", R.id.email_signup_ev to "ana@example.com")
        // Without a password the credentials page is incomplete.
        assertFalse(button(R.id.sign_up_credentials_next_button).isEnabled)
        fill(R.id.password_signup_ev to "password123")
        // An Enter press and release is sent to every credentials field before the next button is
        // expected to be enabled.
        listOf(R.id.first_name_ev, R.id.last_name_ev, R.id.email_signup_ev, R.id.password_signup_ev).forEach { id ->
            listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
                .forEach { signUp.findViewById<EditText>(id).dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_ENTER)) }
        }
        assertTrue(button(R.id.sign_up_credentials_next_button).isEnabled)
        button(R.id.sign_up_credentials_next_button).performClick()

        // This zip code has no geocoder match, so tapping the range row brings up a dialog instead
        // of opening the range screen with coordinates.
        fill(R.id.name_ev to "Dr. Ana Ribeiro", R.id.phone_number_ev to "912345678", R.id.zip_code_ev to "9999-999")
        signUp.findViewById<View>(R.id.range_to_home_visit_container).performClick()
        await { ShadowAlertDialog.getLatestAlertDialog() }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog still opens the range screen, but without a position.
        assertFalse(opened(SetLocationRangeActivity::class.java).hasExtra("latitude"))
        // No range has been chosen yet, so the settings next button stays off.
        assertFalse(button(R.id.sign_up_settings_next_button).isEnabled)

        fill(R.id.zip_code_ev to "1100-148")
        signUp.findViewById<View>(R.id.range_to_home_visit_container).performClick()
        assertNull(shadowOf(signUp).peekNextStartedActivityForResult()) // the zip code is looked up off the main thread
        val rangeIntent = opened(SetLocationRangeActivity::class.java)
        // The matched zip code passes the geocoder's latitude to the range screen.
        assertEquals(LISBON_LAT, rangeIntent.getDoubleExtra("latitude", 0.0), 1e-9)
        val range = Robolectric.buildActivity(SetLocationRangeActivity::class.java, rangeIntent).setup().get()
        range.findViewById<View>(R.id.done_tv).performClick()
        // Robolectric does not pass results between activities, so the range screen's result code
        // and intent are handed back to sign-up here.
        shadowOf(signUp).receiveResult(rangeIntent, shadowOf(range).resultCode, shadowOf(range).resultIntent)
        // Tapping done without changing anything yields a range formatted as 4 km.
        assertEquals(range.getString(R.string.km, 4), signUp.findViewById<TextView>(R.id.range_tv).text.toString())
        assertTrue(button(R.id.sign_up_settings_next_button).isEnabled)
        button(R.id.sign_up_settings_next_button).performClick()

        fill(R.id.specialty_ev to "General practice", R.id.om_number_ev to "12345", R.id.resume_ev to "Ten years of home visits")
        // Specialty, OM number and resume are not enough without languages.
        assertFalse(button(R.id.sign_up_resume_finish_button).isEnabled)
        signUp.findViewById<View>(R.id.languages_layout).performClick()
        val languages = Robolectric.buildActivity(LanguagesSettingsActivity::class.java, opened(LanguagesSettingsActivity::class.java))
            .setup().get()
        val preferences = languages.supportFragmentManager.findFragmentById(R.id.languages_preference_fragment) as PreferenceFragmentCompat
        // The picker's preferences are looked up by the keys English and French and ticked.
        listOf("English", "French").forEach { preferences.findPreference<CheckBoxPreference>(it)!!.performClick() }
        languages.finish()
        // Pausing and resuming stands in for returning from the picker; the summary is read
        // afterwards.
        controller.pause().resume()
        assertEquals("English, French", signUp.findViewById<TextView>(R.id.languages_signup_tv).text.toString())
        assertTrue(button(R.id.sign_up_resume_finish_button).isEnabled)
    }

    @Test
    fun swipingToAStepShowsOnlyItsButtonsUnderTheCustomTitle() {
        val signUp = launch<SignUpActivity>()
        assertTrue(signUp.findViewById<Toolbar>(R.id.my_toolbar).title.isNullOrEmpty())
        // Paging to item one and then item two makes the resume page current.
        signUp.findViewById<ViewPager>(R.id.viewpager).apply { currentItem = 1; currentItem = 2 }
        // Only the resume page's back and finish buttons are visible; the settings page's buttons
        // are gone.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), listOf(R.id.sign_up_settings_back_button,
            R.id.sign_up_settings_next_button, R.id.sign_up_resume_back_button, R.id.sign_up_resume_finish_button).map { signUp.findViewById<View>(it).visibility })
    }
}
