/*
 * Passes an appointment id to the repository's local-database deletion, synchronously and with no
 * result to the caller.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository

class DeleteAppointmentByIdUseCase(
    private val appointmentRepository: AppointmentRepository
) {
    fun execute(appointmentId: Int) {
        appointmentRepository.deleteAppointmentByIdFromDatabase(appointmentId)
    }
}
