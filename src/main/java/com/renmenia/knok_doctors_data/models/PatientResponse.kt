/*
 * Gson model of the patient on an appointment. Birthdate stays raw text until AppointmentMapper
 * parses it as an ISO date.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PatientResponse(
    @Expose
    var name: String,

    @Expose
    var birthdate: String? = null,

    @Expose
    var sex: SexResponse? = null,

    @Expose
    @SerializedName("phone_number")
    var phoneNumber: String? = null
) : Serializable
