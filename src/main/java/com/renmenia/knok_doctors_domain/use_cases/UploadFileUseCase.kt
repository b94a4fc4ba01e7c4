/*
 * Starts a file upload for an appointment as a Completable, passing the full Params to the
 * repository.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository

import io.reactivex.Completable

/**
 * It declares no use-case supertype, so callers call execute directly.
 */
class UploadFileUseCase(private val appointmentRepository: AppointmentRepository) {

  fun execute(params: Params): Completable {
    return appointmentRepository.uploadFile(params)
  }

  data class Params(val appointmentId: Int, val fileUri: String, val mimeType: String)
}
