/*
 * The video-call version of the shared view model. accept runs two use cases in sequence: if
 * accepting succeeds but creating the session fails, the screen gets ErrorState rather than
 * AcceptedState and its status stays unchanged. start yields a VideoSession that the screen needs
 * to open the call.
 */
package com.renmenia.knok_doctors.appointment_notification

import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.use_cases.AcceptAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.CreateVideoSessionUseCase
import com.renmenia.knok_doctors_domain.use_cases.DeclineAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.FinishAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.StartVideoAppointmentUseCase
import javax.inject.Inject

/**
 * Keeps its own reference to the accept use case, because the base one is private and accept is
 * overridden here.
 */
class VideoAppointmentNotificationViewModel @Inject constructor(
    private val acceptAppointmentUseCase: AcceptAppointmentUseCase,
    declineAppointmentUseCase: DeclineAppointmentUseCase,
    finishAppointmentUseCase: FinishAppointmentUseCase,
    private val createVideoSessionUseCase: CreateVideoSessionUseCase,
    private val startVideoAppointmentUseCase: StartVideoAppointmentUseCase,
    errorParser: ErrorParser
) : AppointmentNotificationViewModel(acceptAppointmentUseCase, declineAppointmentUseCase, finishAppointmentUseCase, errorParser) {

    /**
     * Accepting also creates the video call, so the session exists when the doctor starts it.
     */
    override fun accept(appointment: Appointment) =
        execute(
            acceptAppointmentUseCase.execute(appointment)
                .andThen(createVideoSessionUseCase.execute(appointment.id))
                .toSingleDefault(Unit)
        ) { AppointmentNotificationViewState.AcceptedState() }

    /**
     * The start use case already gives a Single of the session, so no toSingleDefault is needed;
     * its result becomes VideoSessionState.
     */
    fun start(appointment: Appointment) =
        execute(startVideoAppointmentUseCase.execute(appointment)) { AppointmentNotificationViewState.VideoSessionState(it) }
}
