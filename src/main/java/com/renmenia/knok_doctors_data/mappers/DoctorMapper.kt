/*
 * Copies a doctor response field by field into a new domain Doctor; it is used directly and by
 * LoginToDoctorMapper.
 */
package com.renmenia.knok_doctors_data.mappers

import com.renmenia.knok_doctors_data.models.DoctorResponse
import com.renmenia.knok_doctors_domain.models.Doctor

/**
 * Missing values become the Doctor defaults: no location is 0.0, a missing feature flag leaves it on.
 */
class DoctorMapper(private val doctorResponse: DoctorResponse) {

    /**
     * Fields are set on a fresh Doctor, so token keeps its empty default until LoginToDoctorMapper
     * sets it.
     */
    fun transform(): Doctor {
        val doctor = Doctor()
        doctor.name = doctorResponse.professionalName
        doctor.photoUrl = doctorResponse.photoUrl
        doctor.distance = doctorResponse.preferredDistance ?: 0.0
        doctor.presentation = doctorResponse.presentation.orEmpty()
        doctor.academicBackground = doctorResponse.academicBackground.orEmpty()
        doctor.lat = doctorResponse.preferredLat ?: 0.0
        doctor.lng = doctorResponse.preferredLng ?: 0.0
        // Each language response maps one to one, and null languages give an empty list.
        doctor.languageList = doctorResponse.languages.orEmpty().map { LanguageMapper.mapFromRemote(it) }
        doctor.createSlotsFeature = doctorResponse.createSlotsFeature ?: true
        doctor.videoCallFeature = doctorResponse.videoCallFeature ?: true
        return doctor
    }
}
