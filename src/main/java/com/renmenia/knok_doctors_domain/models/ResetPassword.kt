/*
 * Holds the server's optional message after a password reset.
 */
package com.renmenia.knok_doctors_domain.models

class ResetPassword {
    var message: String? = null
}
