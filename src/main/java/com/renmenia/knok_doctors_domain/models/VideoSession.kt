/*
 * Domain video session ids, with an optional nested Call that holds its own ids.
 */
package com.renmenia.knok_doctors_domain.models

class VideoSession {
    var appointmentId: Int? = null
    var call: Call? = null
    var doctorTokenId: String? = null
    var patientTokenId: String? = null
    var sessionId: String? = null
}
