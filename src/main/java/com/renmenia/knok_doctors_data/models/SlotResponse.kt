/*
 * Gson model of an availability slot. Start and end times arrive as text, location fields may be
 * absent, and serialized names map the snake_case keys.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SlotResponse(
    @Expose
    var id: Int,

    @Expose
    @SerializedName("appointment_types")
    var appointmentTypes: List<String>,

    @Expose
    var lat: Double? = null,

    @Expose
    var lng: Double? = null,

    @Expose
    var distance: Double? = null,

    @Expose
    @SerializedName("start_time")
    var startTime: String,

    @Expose
    @SerializedName("end_time")
    var endTime: String
)
