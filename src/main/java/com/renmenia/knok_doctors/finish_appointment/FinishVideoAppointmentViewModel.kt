/*
 * Loads the doctor through GetDoctorUseCase and publishes each step as a
 * FinishVideoAppointmentViewState on a LiveData. getDoctor emits LoadingState on subscribe, then
 * either GetDoctorSuccess with the doctor or ErrorState with a message from ErrorParser.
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

class FinishVideoAppointmentViewModel @Inject constructor(
        private val getDoctorUseCase: GetDoctorUseCase,
        private val errorParser: ErrorParser
): BaseViewModel() {

    var state: MutableLiveData<FinishVideoAppointmentViewState> = MutableLiveData()


    fun getDoctor() {
        getDoctorUseCase.execute()
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs on the thread that calls subscribe, which is the main thread when the
                    // activity calls getDoctor, so setting value directly works.
                    state.value = FinishVideoAppointmentViewState.LoadingState()
                }
                .subscribe(
                { doctor -> onFetchDoctorSuccess(doctor) },
                { throwable -> onError(throwable) }
        ).addTo(compositeDisposable)
    }

    private fun onFetchDoctorSuccess(doctor: Doctor) {
        state.value = FinishVideoAppointmentViewState.GetDoctorSuccess(doctor)
    }

    private fun onError(throwable: Throwable){
        // Writes every stack frame to the debug log before the error is turned into a message for
        // the user.
        for (element in throwable.stackTrace){
            Log.d("xoxo", "class - ${element.className} | line - ${element.lineNumber} | ${element.methodName}")
        }
        val message = errorParser.getMessage(throwable)

        state.value = FinishVideoAppointmentViewState.ErrorState(message)
    }

    interface FinishVideoAppointmentViewState {
        /**
         * This view model never sets DefaultState.
         */
        class DefaultState: FinishVideoAppointmentViewState
        class LoadingState: FinishVideoAppointmentViewState
        data class ErrorState(val message: String): FinishVideoAppointmentViewState
        data class GetDoctorSuccess(val doctor: Doctor): FinishVideoAppointmentViewState
    }
}
