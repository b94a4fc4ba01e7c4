/*
 * Wraps a doctor-profile update in a Single that emits the resulting Doctor; the work is done by
 * the repository given at construction.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository

import io.reactivex.Single

class UpdateDoctorUseCase(private val doctorRepository: DoctorRepository) : UseCase<UpdateDoctorUseCase.Params, Doctor> {

  override fun execute(params: Params): Single<Doctor> {
    return doctorRepository.update(params)
  }

  /**
   * Only the location fields are nullable, and the repository receives this whole object
   * unchanged.
   */
  data class Params(
    val professionalName: String,
    val preferredLat: Double?,
    val preferredLng: Double?,
    val preferredDistance: Double?,
    val presentation: String,
    val academicBackground: String,
    val languageIds: List<String>,
    val photoPath: String
  )
}
