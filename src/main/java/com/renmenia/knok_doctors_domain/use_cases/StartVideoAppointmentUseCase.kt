/*
 * Starts an appointment and then gets its video session: analytics are logged first, the
 * repository's start Completable runs next, and the video session Single follows only after that.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.Analytics
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.models.VideoSession
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import io.reactivex.Single

class StartVideoAppointmentUseCase(
    private val appointmentRepository: AppointmentRepository,
    private val analytics: Analytics
) : UseCase<Appointment, VideoSession> {
    override fun execute(appointment: Appointment): Single<VideoSession> {
        // Logged at call time, before subscription, so a failed or unsubscribed start still
        // records the event.
        analytics.triggerStartAppointmentEvent(appointment)
        // getVideoSession is called while building the chain, but its Single is subscribed only
        // after start completes; a start error ends the result without requesting a session.
        return appointmentRepository.start(appointment.id)
            .andThen(
                appointmentRepository.getVideoSession(appointment.id)
            )
    }
}
