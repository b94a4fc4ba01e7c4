/*
 * Suspending form of the appointment lookup: it waits for the repository's result, so callers must
 * run inside a coroutine or another suspend function.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository

class GetAppointmentUseCase(
    private val appointmentRepository: AppointmentRepository
) {
    suspend fun execute(appointmentId: Int): Appointment {
        return appointmentRepository.getAppointment(appointmentId)
    }
}
