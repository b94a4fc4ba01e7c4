/*
 * Gson model of a call's ids. Every field is nullable, so a missing JSON key leaves that field
 * null.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The serialized names map snake_case JSON keys onto these properties.
 */
data class CallResponse(
    @Expose
    @SerializedName("appointment_id")
    var appointmentId: Int? = null,

    @Expose
    @SerializedName("doctor_token_id")
    var doctorTokenId: String? = null,

    @Expose
    @SerializedName("patient_token_id")
    var patientTokenId: String? = null,

    @Expose
    @SerializedName("session_id")
    var sessionId: String? = null
)
