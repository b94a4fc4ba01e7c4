/*
 * Logs an analytics start event for the appointment, then returns the repository's Completable
 * that starts it by id.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.Analytics
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import io.reactivex.Completable

class StartAppointmentUseCase(
    private val appointmentRepository: AppointmentRepository,
    private val analytics: Analytics
) : CompletableUseCase<Appointment> {
    override fun execute(appointment: Appointment): Completable {
        // Fires when execute is called, not on subscribe, so it is logged even if the start is
        // never run or fails.
        analytics.triggerStartAppointmentEvent(appointment)
        return appointmentRepository.start(appointment.id)
    }
}
