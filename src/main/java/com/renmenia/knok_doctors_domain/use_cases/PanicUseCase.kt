/*
 * Sends a panic call for an appointment to the appointment repository and returns its Completable.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import io.reactivex.Completable

class PanicUseCase(
    private val appointmentRepository: AppointmentRepository
) {
    /**
     * lat and lng are nullable, so a panic can be sent without a known location.
     */
    data class Params(
        val appointmentId: Int,
        val lat: Double?,
        val lng: Double?
    )

    fun execute(params: Params): Completable {
        return appointmentRepository.panic(params)
    }
}
