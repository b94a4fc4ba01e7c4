/*
 * Stores a notification record for an appointment id through the appointment repository's database
 * insert, returning nothing to the caller.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository

class SaveAppointmentNotificationUseCase(
    private val appointmentRepository: AppointmentRepository
) {
    fun execute(appointmentId: Int){
        appointmentRepository.insertAppointmentNotificationToDatabase(appointmentId)
    }
}
