/*
 * Asks the appointment repository to create the video call for an appointment id and returns the
 * repository's Completable unchanged.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import io.reactivex.Completable

class CreateVideoSessionUseCase(
    private val appointmentRepository: AppointmentRepository
) : CompletableUseCase<Int> {
    override fun execute(appointmentId: Int): Completable {
        return appointmentRepository.createVideoCall(appointmentId)
    }
}
