/*
 * Covers both halves of password recovery against the fake backend. The recover screen validates
 * the email locally, relays the server's success or unknown-account message as a toast, and leaves
 * a reset token on the backend. The reset screen takes its token from stored preferences and
 * checks the length of the new password and that both entries match. It then changes the password,
 * clears the token and returns to login, where the new password opens a session.
 */
package com.renmenia.knok_doctors.auth

import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PasswordTest : AppTest() {

    /**
     * Waits until the most recent toast carries exactly this text.
     */
    private fun toast(text: String) = await { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun recoverRefusesAnInvalidEmailAndShowsTheServersMessages() {
        val recover = launch<RecoverPasswordActivity>()
        val email = recover.findViewById<EditText>(R.id.email_edit_text)
        fun submit(text: String) { email.setText(text); recover.findViewById<TextView>(R.id.recover_button).performClick() }

        submit("doctor@")
        assertEquals(recover.getString(R.string.error_invalid_email), email.error)
        // A malformed address must not reach the server, so no reset token is created.
        assertTrue(backend.resetTokens.isEmpty())

        submit(Backend.SAMPLE_EMAIL)
        toast("Instructions to reset your password were sent to ${Backend.SAMPLE_EMAIL}")
        assertTrue(backend.resetTokens.containsKey(Backend.SAMPLE_EMAIL))

        submit("nobody@example.com")
        toast("No account with email nobody@example.com")
    }

    @Test
    fun resetRefusesShortOrUnmatchedPasswordsThenChangesThePassword() {
        // The same token is planted on the backend and in the stored doctor token, so the reset
        // request matches the backend's entry for the sample email.
        backend.resetTokens[Backend.SAMPLE_EMAIL] = "XYZ"
        prefs.saveAuthToken("XYZ")
        val reset = launch<ResetPasswordActivity>()
        // In this layout the new-password field uses the email_edit_text id.
        val password = reset.findViewById<EditText>(R.id.email_edit_text)
        val confirm = reset.findViewById<EditText>(R.id.confirm_password_ev)
        fun submit(p: String, c: String) {
            password.setText(p); confirm.setText(c); reset.findViewById<TextView>(R.id.set_password_button).performClick()
        }

        submit("short", "short")
        assertEquals(reset.getString(R.string.error_invalid_password), password.error)
        // Both entries are long enough but differ in one character, so the mismatch error lands on
        // the confirm field and the backend password stays unchanged.
        submit("new-password", "new-passw0rd")
        assertEquals(reset.getString(R.string.passwords_dont_match), confirm.error)
        assertEquals(Backend.SAMPLE_PASSWORD, backend.doctor.password)

        submit("new-password", "new-password")
        toast("Your password was changed")
        val login = launch<LoginActivity>(nextStarted(reset))
        // A completed reset consumes the token.
        assertNull(backend.resetTokens[Backend.SAMPLE_EMAIL])

        login.findViewById<EditText>(R.id.email_ev).setText(Backend.SAMPLE_EMAIL)
        login.findViewById<EditText>(R.id.password_ev).setText("new-password")
        login.findViewById<TextView>(R.id.login_button).performClick()
        nextStarted(login)
        // Exactly one session shows the new password was accepted.
        assertEquals(1, backend.sessions.size)
    }
}
