/*
 * Loads several appointments by id and publishes the result as view states through LiveData. A
 * fetch sets a loading state on subscribe, then either one success state holding every loaded
 * appointment or one error state.
 */
package com.renmenia.knok_doctors.appointment_notification

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.renmenia.knok_doctors.BaseViewModel
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.use_cases.DeleteAppointmentByIdUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentByIdUseCase
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class MultipleNotificationsViewModel @Inject constructor(
    internal val deleteAppointmentByIdUseCase: DeleteAppointmentByIdUseCase,
    private val getAppointmentByIdUseCase: GetAppointmentByIdUseCase) : BaseViewModel() {

    interface MultipleNotificationsViewState {

        class LoadingState : MultipleNotificationsViewState

        data class AppointmentsFetchedSuccess(val appointments: ArrayList<Appointment>) : MultipleNotificationsViewState

        data class ErrorState(val message: String) : MultipleNotificationsViewState
    }

    val states = MutableLiveData<MultipleNotificationsViewModel.MultipleNotificationsViewState>()

    fun fetchAppointments(ids: ArrayList<Int>){
        val observables = ArrayList<Single<Appointment>>()
        // For each id, a failed load also calls the delete use case for that same id.
        ids.forEach { appointmentId ->
            observables.add(getAppointmentByIdUseCase.execute(appointmentId)
                        .doOnError { deleteAppointmentByIdUseCase.execute(appointmentId) })
        }
        // merge emits each appointment as its load finishes, so toList keeps completion order
        // rather than id order. A single failed load sends the whole chain to the error branch,
        // and an empty id list yields success with an empty list.
        Single.merge(observables)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .doOnSubscribe { states.value = MultipleNotificationsViewState.LoadingState() }
                .subscribe({ appointments ->
                    states.value = MultipleNotificationsViewState.AppointmentsFetchedSuccess(ArrayList(appointments))
                    Log.d("xolo", "lasda - ${appointments.size}")
                },
                { e ->
                    e.stackTrace.forEach { Log.d("xolo", "${it.fileName} ${it.lineNumber}") }
                    states.value = MultipleNotificationsViewState.ErrorState("Error")
                }).addTo(compositeDisposable)
    }

    fun deleteAppointment(id: Int){
        deleteAppointmentByIdUseCase.execute(id)
    }
}
