/*
 * Adds the home-visit calls to the shared view model. start and panic go through execute, so they
 * show progress and end in StartedState, PanicSentState or ErrorState. updateDoctorLocation runs
 * on its own and never touches state.
 */
package com.renmenia.knok_doctors.appointment_notification

import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.use_cases.AcceptAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.DeclineAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.FinishAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.PanicUseCase
import com.renmenia.knok_doctors_domain.use_cases.StartAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.UpdateDoctorLocationUseCase
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Built by Dagger through ViewModelFactory. The three shared use cases and the error parser go
 * straight to the base class.
 */
class HomeAppointmentNotificationViewModel @Inject constructor(
    acceptAppointmentUseCase: AcceptAppointmentUseCase,
    declineAppointmentUseCase: DeclineAppointmentUseCase,
    finishAppointmentUseCase: FinishAppointmentUseCase,
    private val startAppointmentUseCase: StartAppointmentUseCase,
    private val panicUseCase: PanicUseCase,
    private val updateDoctorLocationUseCase: UpdateDoctorLocationUseCase,
    errorParser: ErrorParser
) : AppointmentNotificationViewModel(acceptAppointmentUseCase, declineAppointmentUseCase, finishAppointmentUseCase, errorParser) {

    fun start(appointment: Appointment) =
        execute(startAppointmentUseCase.execute(appointment).toSingleDefault(Unit)) { AppointmentNotificationViewState.StartedState() }

    /**
     * Either coordinate may be null when no location is known, and both are passed to
     * PanicUseCase.Params as given.
     */
    fun panic(appointmentId: Int, lat: Double?, lng: Double?) =
        execute(panicUseCase.execute(PanicUseCase.Params(appointmentId, lat, lng)).toSingleDefault(Unit)) {
            AppointmentNotificationViewState.PanicSentState()
        }

    /**
     * Sent in the background: a failed location update does not interrupt the visit.
     */
    fun updateDoctorLocation(lat: Double, lng: Double) {
        // Coordinates go out as their toString text, so 52.5 becomes "52.5". Nothing observes the
        // outcome, so there is no observeOn and no loading state.
        updateDoctorLocationUseCase.execute(updateDoctorLocationUseCase.Params(lat.toString(), lng.toString()))
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
            .subscribe()
            .addTo(compositeDisposable)
    }
}
