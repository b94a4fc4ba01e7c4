/*
 * Gson model of an appointment as the server sends it, with nested patient and note objects. It is
 * Serializable, so Java serialization of an instance also needs PatientResponse and NoteResponse
 * to be serializable whenever they are set.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The first six properties have no default, so there is no no-arg constructor and Gson does not
 * call this one. As a result, a missing key leaves id and doctorId at 0, personal false, and
 * amount, serviceType and symptoms null despite their non-null types. Times stay raw strings.
 */
data class AppointmentResponse (
    @Expose
    var id: Int,

    @Expose
    @SerializedName("doctor_id")
    var doctorId: Int,

    @Expose
    @SerializedName("personal")
    var personal: Boolean,

    @Expose
    @SerializedName("amount")
    var amount: String,

    @Expose
    @SerializedName("service_type")
    var serviceType: String,

    @Expose
    @SerializedName("patient_id")
    var patientId: Int? = null,

    @Expose
    @SerializedName("lat")
    var lat: Double? = null,

    @Expose
    @SerializedName("lng")
    var lng: Double? = null,

    @Expose
    @SerializedName("symptoms")
    var symptoms: List<String>,

    @Expose
    @SerializedName("address")
    var address: String? = null,

    @Expose
    @SerializedName("start_time")
    var startTime: String? = null,

    @Expose
    @SerializedName("end_time")
    var endTime: String? = null,

    @Expose
    @SerializedName("status")
    var status: String? = null,

    @Expose
    @SerializedName("request_type")
    var requestType: String? = null,

    @Expose
    @SerializedName("address_details")
    var addressDetails: String? = null,

    @Expose
    @SerializedName("amount_float")
    var amountFloat: Double? = null,

    @Expose
    @SerializedName("patient")
    var patient: PatientResponse? = null,

    @Expose
    @SerializedName("gender")
    var gender: String? = null,

    @Expose
    @SerializedName("age")
    var age: Int? = null,

    @Expose
    var note: NoteResponse? = null,

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

) : Serializable
