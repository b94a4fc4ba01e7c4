/*
 * Domain holder for a call's appointment, token and session ids; all are optional.
 */
package com.renmenia.knok_doctors_domain.models

class Call {
    var appointmentId: Int? = null
    var doctorTokenId: String? = null
    var patientTokenId: String? = null
    var sessionId: String? = null
}
