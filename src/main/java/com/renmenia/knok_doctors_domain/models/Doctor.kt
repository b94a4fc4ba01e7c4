/*
 * Mutable domain doctor. Every field has a default, so an empty Doctor() can be filled in step by
 * step, as DoctorMapper does.
 */
package com.renmenia.knok_doctors_domain.models

data class Doctor(
    var token: String = "",
    var name: String = "",
    var photoUrl: String? = null,
    var distance: Double = 0.0,
    var presentation: String = "",
    var academicBackground: String = "",
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var languageList: List<Language> = emptyList(),
    var createSlotsFeature: Boolean = true,
    var videoCallFeature: Boolean = true
)
