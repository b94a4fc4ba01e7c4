/*
 * Serves a schedule screen with two requests: whether the doctor is available now, and one day's
 * scheduled appointments. Each request runs a use case as an Rx stream, sets a loading state
 * first, then replaces it with a success state or an ErrorState. Appointment pages are published
 * separately through appointmentPagedList. Every subscription goes into one CompositeDisposable,
 * which is disposed when the ViewModel is cleared.
 */
package com.renmenia.knok_doctors.schedule

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import com.renmenia.knok_doctors.SchedulerProvider
import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.use_cases.CheckIfDoctorIsAvailableUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentsUseCase
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

class ScheduleViewModel @Inject constructor(
    private val checkIfDoctorIsAvailableUseCase: CheckIfDoctorIsAvailableUseCase,
    private val getAppointmentsUseCase: GetAppointmentsUseCase,
    private val errorParser: ErrorParser,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    val state: MutableLiveData<ScheduleViewState> = MutableLiveData()

    var appointmentPagedList: MutableLiveData<PagedList<Appointment>> = MutableLiveData()

    private val compositeDisposable = CompositeDisposable()

    fun checkIfDoctorIsCurrentlyAvailable() {
        // Work runs on the async scheduler and results come back on the UI scheduler, so the
        // callbacks can set state.value directly.
        checkIfDoctorIsAvailableUseCase.execute()
            .subscribeOn(schedulerProvider.asyncTaskScheduler)
            .observeOn(schedulerProvider.uiScheduler)
            .doOnSubscribe { state.value = ScheduleViewState.LoadingState() }
            .subscribe(::checkDoctorAvailabilitySuccess, ::onError)
            .addTo(compositeDisposable)
    }

    fun getAppointmentsForDate(date: String) {
        // Setting value directly works only on the main thread.
        state.value = ScheduleViewState.AppointmentsLoadingState()
        // Using the same date for start and end limits the query to that single day.
        val params = GetAppointmentsUseCase.Params(
            startDate = date,
            endDate = date,
            appointmentType = "scheduled"
        )

        // The callbacks run on whichever thread this stream emits on.
        getAppointmentsUseCase.execute(params)
            .subscribe(::getAppointmentsSuccess, ::onError)
            .addTo(compositeDisposable)
    }

    private fun getAppointmentsSuccess(appointmentList: PagedList<Appointment>) {
        // postValue delivers the list later on the main thread, but the state below is set at
        // once, so observers may see the success state before the list.
        appointmentPagedList.postValue(appointmentList)
        state.value = ScheduleViewState.GetAppointmentsForDateSuccess()
    }

    private fun checkDoctorAvailabilitySuccess(isDoctorAvailable: Boolean) {
        state.value = ScheduleViewState.GetDoctorAvailabilitySuccess(isDoctorAvailable)
    }

    private fun onError(throwable: Throwable) {
        val message: String = errorParser.getMessage(throwable)
        state.value = ScheduleViewState.ErrorState(message)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing here keeps pending results from updating state after the screen is gone.
        compositeDisposable.dispose()
    }

    /**
     * The two data classes compare by value, while each instance of the plain classes is distinct.
     */
    interface ScheduleViewState {
        class LoadingState: ScheduleViewState
        class AppointmentsLoadingState: ScheduleViewState
        class GetAppointmentsForDateSuccess: ScheduleViewState
        data class ErrorState(val message: String): ScheduleViewState
        data class GetDoctorAvailabilitySuccess(val isDoctorAvailable: Boolean): ScheduleViewState
    }
}
