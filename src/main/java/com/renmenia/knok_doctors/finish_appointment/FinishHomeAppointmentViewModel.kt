/*
 * Fetches the doctor through GetDoctorUseCase and reports progress through the state LiveData. It
 * sets LoadingState when the call subscribes, then GetDoctorSuccess with the doctor or ErrorState
 * with a message from ErrorParser. The work runs on the AsyncTask thread pool, and results come
 * back on the main thread, where LiveData.setValue must be called.
 */
package com.renmenia.knok_doctors.finish_appointment

import android.os.AsyncTask
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.renmenia.knok_doctors.BaseViewModel
import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.use_cases.GetDoctorUseCase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class FinishHomeAppointmentViewModel @Inject constructor(
        private val getDoctorUseCase: GetDoctorUseCase,
        private val errorParser: ErrorParser
): BaseViewModel() {

    var state: MutableLiveData<FinishHomeAppointmentViewState> = MutableLiveData()

    /**
     * Each call starts a new fetch, and its disposable is added to compositeDisposable from
     * BaseViewModel.
     */
    fun getDoctor(){
        getDoctorUseCase.execute()
                        .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe {
                            state.value = FinishHomeAppointmentViewState.LoadingState()
                        }
                        .subscribe(this::onFetchDoctorSuccess, this::onError).addTo(compositeDisposable)
    }

    private fun onFetchDoctorSuccess(doctor: Doctor){
        state.value = FinishHomeAppointmentViewState.GetDoctorSuccess(doctor)
    }


    private fun onError (throwable: Throwable){
        // Logs every stack frame at debug level before the error is turned into a message.
        for (element in throwable.stackTrace) {
            Log.d("xoxo", "class - ${element.className} | line - ${element.lineNumber} | ${element.methodName}")
        }
        val errorMessage = errorParser.getMessage(throwable)
        state.value = FinishHomeAppointmentViewState.ErrorState(errorMessage)
    }

    /**
     * Each view state is its own type, so the activity's when can match on it. ErrorState and
     * GetDoctorSuccess are data classes that carry their payload.
     */
    interface FinishHomeAppointmentViewState{
        class DefaultState: FinishHomeAppointmentViewState
        class LoadingState: FinishHomeAppointmentViewState
        data class ErrorState(val message: String): FinishHomeAppointmentViewState
        data class GetDoctorSuccess(val doctor: Doctor): FinishHomeAppointmentViewState
    }
}
