/*
 * Runs each answer as an Rx call and reports its progress through one LiveData. accept, decline
 * and finish wrap a Completable use case with toSingleDefault(Unit), so execute, which takes a
 * Single, handles them all the same way. Subclasses add their own actions through the protected
 * execute. Each call posts LoadingState, then either the state built from its result or
 * ErrorState.
 */
package com.renmenia.knok_doctors.appointment_notification

import androidx.lifecycle.MutableLiveData
import com.renmenia.knok_doctors.BaseViewModel
import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.models.VideoSession
import com.renmenia.knok_doctors_domain.use_cases.AcceptAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.DeclineAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.FinishAppointmentUseCase
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * The answers a doctor gives to an appointment request, shared by the home-visit and video screens.
 */
abstract class AppointmentNotificationViewModel(
    private val acceptAppointmentUseCase: AcceptAppointmentUseCase,
    private val declineAppointmentUseCase: DeclineAppointmentUseCase,
    private val finishAppointmentUseCase: FinishAppointmentUseCase,
    private val errorParser: ErrorParser
) : BaseViewModel() {

    /**
     * These are plain classes, not objects, so each emission is a new instance. Screens tell the
     * states apart by type; only VideoSessionState and ErrorState carry data.
     */
    interface AppointmentNotificationViewState {
        class LoadingState : AppointmentNotificationViewState
        class AcceptedState : AppointmentNotificationViewState
        class DeclinedState : AppointmentNotificationViewState
        class StartedState : AppointmentNotificationViewState
        data class VideoSessionState(val videoSession: VideoSession) : AppointmentNotificationViewState
        class FinishedState : AppointmentNotificationViewState
        class PanicSentState : AppointmentNotificationViewState
        data class ErrorState(val message: String) : AppointmentNotificationViewState
    }

    /**
     * Written only on the main thread: LoadingState from execute's caller, and results after
     * observeOn.
     */
    val state = MutableLiveData<AppointmentNotificationViewState>()

    open fun accept(appointment: Appointment) =
        execute(acceptAppointmentUseCase.execute(appointment).toSingleDefault(Unit)) { AppointmentNotificationViewState.AcceptedState() }

    fun decline(appointment: Appointment) =
        execute(declineAppointmentUseCase.execute(appointment).toSingleDefault(Unit)) { AppointmentNotificationViewState.DeclinedState() }

    fun finish(appointment: Appointment) =
        execute(finishAppointmentUseCase.execute(appointment).toSingleDefault(Unit)) { AppointmentNotificationViewState.FinishedState() }

    /**
     * Loading first, then the state built from the result, or the parsed error.
     */
    protected fun <T> execute(work: Single<T>, onSuccess: (T) -> AppointmentNotificationViewState) {
        // doOnSubscribe runs on the thread that calls execute, not on the io scheduler. Setting a
        // LiveData value off the main thread throws, so execute must be called from the main
        // thread, as the click listeners do.
        work.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { state.value = AppointmentNotificationViewState.LoadingState() }
            .subscribe(
                { state.value = onSuccess(it) },
                { state.value = AppointmentNotificationViewState.ErrorState(errorParser.getMessage(it)) }
            )
            .addTo(compositeDisposable)
    }
}
