/*
 * Finishes an appointment in two steps: it sends an analytics event for the appointment, then
 * returns the repository's finish call keyed by that appointment's id.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.Analytics
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import io.reactivex.Completable

class FinishAppointmentUseCase(
    private val appointmentRepository: AppointmentRepository,
    private val analytics: Analytics
) : CompletableUseCase<Appointment> {
    override fun execute(appointment: Appointment): Completable {
        // The event is sent when execute runs, not when the Completable completes, so it is logged
        // even if the finish request errors or is never subscribed.
        analytics.triggerFinishAppointmentEvent(appointment)
        return appointmentRepository.finish(appointment.id)
    }
}
