/*
 * Asks the appointment repository for the current active appointment and returns its Single
 * unchanged, so any error comes straight from the repository.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import io.reactivex.Single

class GetCurrentActiveAppointmentUseCase (
    private val appointmentRepository: AppointmentRepository
) {
    fun execute(): Single<Appointment> {
        return appointmentRepository.getCurrentActive()
    }
}
