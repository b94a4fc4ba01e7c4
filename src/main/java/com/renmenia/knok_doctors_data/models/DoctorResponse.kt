/*
 * Gson model of the doctor profile as the server sends it. DoctorMapper converts it and fills in
 * fallbacks for its nullable fields.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * id and professionalName have no defaults. Every other field defaults to null, and DoctorMapper
 * reads a null feature flag as enabled.
 */
data class DoctorResponse(
    @Expose
    var id: Int,

    @Expose
    @SerializedName("professional_name")
    var professionalName: String,

    @Expose
    @SerializedName("photo_url")
    var photoUrl: String? = null,

    @Expose
    @SerializedName("preferred_distance")
    var preferredDistance: Double? = null,

    @Expose
    var presentation: String? = null,

    @Expose
    @SerializedName("academic_background")
    var academicBackground: String? = null,

    @Expose
    @SerializedName("preferred_lat")
    var preferredLat: Double? = null,

    @Expose
    @SerializedName("preferred_lng")
    var preferredLng: Double? = null,

    @Expose
    var languages: List<LanguageResponse>? = null,

    @Expose
    @SerializedName("create_slots_feature")
    var createSlotsFeature: Boolean? = null,

    @Expose
    @SerializedName("video_call_feature")
    var videoCallFeature: Boolean? = null
)
