/*
 * Drives a doctor's main screen by exposing a single LiveData of view states. getDoctor loads the
 * doctor's profile, and getCurrentActiveAppointment decides which notification to show. An
 * appointment that is still in progress wins, and otherwise the queued notification ids are
 * checked. Each of these requests emits LoadingState first and then a result or an error state.
 * Their subscriptions are collected in one CompositeDisposable, which is cleared when the
 * ViewModel ends. createDevice and deleteAuthenticationToken run separately from that flow.
 */
package com.renmenia.knok_doctors

import android.os.AsyncTask
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.use_cases.CreateDeviceUseCase
import com.renmenia.knok_doctors_domain.use_cases.DeleteAuthenticationTokenUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentNotificationsIdsUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetCurrentActiveAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetDoctorUseCase
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class DoctorMainViewModel @Inject constructor(
    private val getAppointmentNotificationsIdsUseCase: GetAppointmentNotificationsIdsUseCase,
    private val createDeviceUseCase: CreateDeviceUseCase,
    private val getDoctorUseCase: GetDoctorUseCase,
    private val getCurrentActiveAppointmentUseCase: GetCurrentActiveAppointmentUseCase,
    private val deleteAuthenticationTokenUseCase: DeleteAuthenticationTokenUseCase,
    private val errorParser: ErrorParser,
) : ViewModel() {
    /**
     * Holds the subscriptions from getDoctor, getCurrentActiveAppointment and
     * checkQueueForNotifications so that onCleared can drop them all at once.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * One stream is shared by every request, so the most recent result overwrites whatever state
     * an earlier call set.
     */
    var state = MutableLiveData<DoctorMainViewState>()

    /**
     * The interface is not sealed, so a when over it has no exhaustiveness check. DefaultState and
     * LoadingState do not override equals, so two instances of either are never equal.
     */
    interface DoctorMainViewState {
        class DefaultState : DoctorMainViewState
        class LoadingState : DoctorMainViewState
        data class ErrorState(val message: String) : DoctorMainViewState
        data class ShowVideoCallNotification(val appointment: Appointment) : DoctorMainViewState
        data class ShowHomeNotification(val appointment: Appointment) : DoctorMainViewState
        data class ShowMultipleNotifications(val appointmentIds: List<Int>) : DoctorMainViewState
        data class DoctorInfoSuccess(val doctor: Doctor) : DoctorMainViewState
    }

    fun getDoctor() {
        getDoctorUseCase.execute()
            .subscribeOnAsyncObserveOnMain()
            .doOnSubscribe {
                // LoadingState is emitted at subscription time, before any result arrives.
                state.value = DoctorMainViewState.LoadingState()
            }
            .subscribe(
                ::onFetchDoctorSuccess,
                ::onError
            ).addTo(compositeDisposable)
    }

    private fun onFetchDoctorSuccess(doctor: Doctor) {
        state.value = DoctorMainViewState.DoctorInfoSuccess(doctor)
    }

    /**
     * A failure here is not reported as ErrorState. It falls back to DefaultState, as if no
     * appointment existed.
     */
    fun getCurrentActiveAppointment() {
        getCurrentActiveAppointmentUseCase.execute()
            .subscribeOnAsyncObserveOnMain()
            .doOnSubscribe {
                state.value = DoctorMainViewState.LoadingState()
            }
            .subscribe(
                ::onSuccess,
                {
                    state.value = DoctorMainViewState.DefaultState()
                }
            ).addTo(compositeDisposable)
    }

    /**
     * For example, a STARTED appointment with serviceType "remote" gives
     * ShowVideoCallNotification, and "on_site" gives ShowHomeNotification. Any other type gives
     * DefaultState, and a status outside the three active codes goes on to the queue check.
     */
    private fun onSuccess(currentAppointment: Appointment) {
        val activeStatusCodes = arrayListOf(
            Constants.AppointmentStatus.REQUESTED.code, Constants.AppointmentStatus.PREPARING.code,
            Constants.AppointmentStatus.STARTED.code
        )

        // An appointment still in progress is shown directly; otherwise fall back to queued notifications
        if(activeStatusCodes.contains(currentAppointment.statusCode)) {
            when(currentAppointment.serviceType) {
                "remote" -> {
                    state.value = DoctorMainViewState.ShowVideoCallNotification(currentAppointment)
                }
                "on_site" -> {
                    state.value = DoctorMainViewState.ShowHomeNotification(currentAppointment)
                }
                else -> {
                    state.value = DoctorMainViewState.DefaultState()
                }
            }
        } else {
            checkQueueForNotifications()
        }
    }

    private fun checkQueueForNotifications() {
        // fromCallable defers the synchronous execute() call until subscription, and any exception
        // it throws is routed to the error callback.
        Single.fromCallable {
            getAppointmentNotificationsIdsUseCase.execute()
        }.subscribeOnAsyncObserveOnMain()
            .subscribe({
                // A result such as [12, 15] yields ShowMultipleNotifications, while an empty list
                // resets the screen to DefaultState.
                if(it.isNotEmpty()) {
                    state.value = DoctorMainViewState.ShowMultipleNotifications(it)
                }
                else {
                    state.value = DoctorMainViewState.DefaultState()
                }
            }, {
                onError(it)
            })
            .addTo(compositeDisposable)
    }

    /**
     * Registers the given token. Success only writes a log line, while failure is passed through
     * onError and so surfaces as ErrorState.
     */
    fun createDevice(token : String){
        createDeviceUseCase.execute(token)
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
        {
            registerDeviceSuccess()
        },
        {
                throwable -> registerDeviceError(throwable)
        },
        )
    }

    /**
     * errorParser turns the throwable into the text shown to the user.
     */
    private fun onError(throwable: Throwable) {
        val errorMessage: String = errorParser.getMessage(throwable)
        state.value = DoctorMainViewState.ErrorState(errorMessage)
    }

    private fun registerDeviceSuccess() {
        Log.d("RegisterDeviceSuccess", "Sucesso")
    }

    private fun registerDeviceError(throwable: Throwable) {
        Log.d("RegisterDeviceError", "Aqui")
        onError(throwable)
    }

    /**
     * Clearing disposes the tracked subscriptions, so their callbacks stop writing to state after
     * the ViewModel ends.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    /**
     * Calls execute() directly on the caller's thread and emits no state.
     */
    fun deleteAuthenticationToken() {
        deleteAuthenticationTokenUseCase.execute()
    }

}
