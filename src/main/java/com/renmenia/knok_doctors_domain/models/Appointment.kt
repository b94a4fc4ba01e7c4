/*
 * Serializable data class holding one appointment in mutable properties; only id, doctorId,
 * personal, serviceType and amount are required, and the rest default to null except lat and lng,
 * which default to 0.0 though still nullable.
 */
package com.renmenia.knok_doctors_domain.models

import java.io.Serializable

import org.joda.time.DateTime

data class Appointment(
        var id: Int,
        var doctorId: Int,
        var personal: Boolean,
        var serviceType: String,
        var amount: Double,
        var lat: Double? = 0.0,
        var lng: Double? = 0.0,
        var startTime: DateTime? = null,
        var endTime: DateTime? = null,
        var symptoms: List<String>? = null,
        var address: String? = null,
        var gender: String? = null,
        var age: Int? = null,

        var status: String? = null,
        var requestType:String? = null,
        var addressDetails: String? = null,
        var patientId: Int? = null,
        var patient: Patient? = null,
        var noteContent: String? = null,
        var noteId: Int? = null,
        var statusCode: Int? = null
) : Serializable
