/*
 * Saves new note text for one appointment as a Completable that signals only success or failure,
 * with no value.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository

import io.reactivex.Completable

class UpdateNoteUseCase(private val repository: AppointmentRepository) :
  CompletableUseCase<UpdateNoteUseCase.Params> {

  override fun execute(params: Params): Completable {
    // The Params wrapper is unpacked here, so the repository sees plain id and text.
    return repository.updateNote(params.appointmentId, params.content)
  }

  data class Params(val appointmentId: Int, val content: String)
}
