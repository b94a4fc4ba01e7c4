/*
 * Checks an email string against Android's built-in email address pattern.
 */
package com.renmenia.knok_doctors.utils

import android.util.Patterns

object EmailValidator {
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
