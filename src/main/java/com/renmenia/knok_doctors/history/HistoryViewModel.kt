/*
 * Loads appointments of type "history" for one date and reports the result through two LiveData:
 * states for error and success, and appointmentPagedList for the data. The use case runs on the
 * async scheduler and its results come back on the UI scheduler. Each load's subscription is kept
 * in compositeDisposable until onCleared.
 */
package com.renmenia.knok_doctors.history

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.renmenia.knok_doctors.SchedulerProvider
import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentsUseCase

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import javax.inject.Inject

class HistoryViewModel @Inject constructor(
    private val getAppointmentsUseCase: GetAppointmentsUseCase,
    private val errorParser: ErrorParser,
    private val schedulerProvider: SchedulerProvider
) :
    ViewModel() {

    /**
     * The states the fragment branches on; ErrorState carries the text produced by ErrorParser.
     */
    interface HistoryViewState {
        class LoadingState : HistoryViewState
        class GetAppointmentsHistorySuccess : HistoryViewState
        data class ErrorState(val message: String) : HistoryViewState
    }

    val states: MutableLiveData<HistoryViewState> = MutableLiveData()
    var compositeDisposable: CompositeDisposable = CompositeDisposable()
    var appointmentPagedList = MutableLiveData<PagedList<Appointment>>()

    fun getAppointmentsForDate(date: String) {
        // Start and end are the same date, so the request covers a single day. Each call adds a
        // new subscription and leaves earlier ones running.
        getAppointmentsUseCase.execute(GetAppointmentsUseCase.Params(startDate = date, endDate = date, appointmentType = "history"))
            .subscribeOn(schedulerProvider.asyncTaskScheduler)
            .observeOn(schedulerProvider.uiScheduler)
            .subscribe(::onSuccess, ::onError)
            .addTo(compositeDisposable)
    }

    private fun onError(throwable: Throwable) {
        val errorMessage = errorParser.getMessage(throwable)
        // Set with value, on the UI scheduler that observeOn selected.
        states.value = HistoryViewState.ErrorState(errorMessage)
    }

    private fun onSuccess(appointments: PagedList<Appointment>) {
        // postValue hands the list over on a later main-thread pass, while the success state below
        // is set at once, so observers can see success before the new list.
        appointmentPagedList.postValue(appointments)
        states.value = HistoryViewState.GetAppointmentsHistorySuccess()
    }

    override fun onCleared() {
        // Disposes every pending load so no callback writes to these LiveData after the view model
        // is cleared.
        compositeDisposable.clear()
        super.onCleared()
    }
}
