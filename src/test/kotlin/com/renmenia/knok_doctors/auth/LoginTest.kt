/*
 * Drives the login screen through three outcomes in one test. Client-side validation refuses bad
 * forms without reaching the backend. A refused sign-in shows the server's toast text. A good
 * sign-in starts the main activity, stores a session token in the package's shared preferences and
 * lets the main screen load the doctor's name. The fake backend's session map ties the stored
 * token back to the doctor's id.
 */
package com.renmenia.knok_doctors.auth

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.DoctorMainActivity
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors_data.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    @Test
    fun signInRefusesBadFormsShowsTheServerErrorAndOpensTheMainScreen() {
        val login = launch<LoginActivity>()
        val email = login.findViewById<EditText>(R.id.email_ev)
        val password = login.findViewById<EditText>(R.id.password_ev)
        fun submit(e: String, p: String) {
            email.setText(e); password.setText(p); login.findViewById<TextView>(R.id.login_button).performClick()
        }

        // With both fields empty, the email gets the required-field error, while the empty
        // password is reported as invalid rather than required.
        submit("", "")
        assertEquals(login.getString(R.string.error_field_required), email.error)
        assertEquals(login.getString(R.string.error_invalid_password), password.error)
        submit("doctor.example.com", "short")
        assertEquals(login.getString(R.string.error_invalid_email), email.error)
        assertEquals(login.getString(R.string.error_invalid_password), password.error)
        // Neither refused form may open a session on the fake backend.
        assertTrue(backend.sessions.isEmpty())

        submit(Backend.SAMPLE_EMAIL, "wrong-password")
        await { ShadowToast.getTextOfLatestToast() == "Invalid email or password" }

        submit(Backend.SAMPLE_EMAIL, Backend.SAMPLE_PASSWORD)
        val main = nextStarted(login)
        assertEquals(DoctorMainActivity::class.java.name, main.component?.className)
        // The token is written asynchronously, so this keeps polling until the preference holds a
        // non-empty string; the empty default is turned into null so it counts as not yet written.
        val token = await {
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getString(SharedPreferencesManager.DOCTOR_TOKEN, "")
                ?.takeIf { it.isNotEmpty() }
        }
        assertEquals(backend.doctor.id, backend.sessions[token])
        // The started intent is launched by hand, since Robolectric only records started
        // activities instead of running them.
        val name = launch<DoctorMainActivity>(main).findViewById<TextView>(R.id.doctor_name)
        await { name.text == "Dr. Ana Ribeiro" }
    }
}
