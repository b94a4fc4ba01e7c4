/*
 * Holds the server's optional message after a recovery email request.
 */
package com.renmenia.knok_doctors_domain.models

class RecoverPassword {
    var message: String? = null
}
