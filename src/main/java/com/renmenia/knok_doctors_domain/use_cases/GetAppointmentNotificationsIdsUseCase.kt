package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository

class GetAppointmentNotificationsIdsUseCase(
    private val appointmentRepository: AppointmentRepository
) {
    /**
     * Synchronous: reads the ids queued by incoming push messages.
     */
    fun execute(): List<Int> {
        return appointmentRepository.getAppointmentsNotificationsFromDatabase()
    }
}
