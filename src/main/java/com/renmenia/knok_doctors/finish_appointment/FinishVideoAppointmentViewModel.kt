package com.renmenia.knok_doctors.finish_appointment

import android.os.AsyncTask
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.use_cases.GetDoctorUseCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class FinishVideoAppointmentViewModel @Inject constructor(
        private val getDoctorUseCase: GetDoctorUseCase,
        private val errorParser: ErrorParser
): ViewModel() {

    var state: MutableLiveData<FinishVideoAppoitnmentViewState> = MutableLiveData()

    private val compositeDisposable = CompositeDisposable()


    fun getDoctor() {
        // The fetch runs on the AsyncTask pool; results come back on the main thread, where
        // state.value may be set.
        val observable = getDoctorUseCase.execute()
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs on the subscribing thread, which must be the main thread for setValue.
                    state.value = FinishVideoAppoitnmentViewState.LoadingState()
                }

        observable.subscribe(
                { doctor -> onFetchDoctorSuccess(doctor) },
                { throwable -> onError(throwable) }
        ).addTo(compositeDisposable)
    }

    private fun onFetchDoctorSuccess(doctor: Doctor) {
        state.value = FinishVideoAppoitnmentViewState.GetDoctorSuccess(doctor)
    }

    private fun onError(throwable: Throwable){
        // Each stack frame is logged at debug level before the error becomes a message.
        for (element in throwable.stackTrace){
            Log.d("xoxo", "class - ${element.className} | line - ${element.lineNumber.toString()} | ${element.methodName}")
        }
        val message = errorParser.getMessage(throwable)

        state.value = FinishVideoAppoitnmentViewState.ErrorState(message)
    }

    override fun onCleared() {
        // Disposing the pending fetch means no state is posted once the ViewModel is gone.
        compositeDisposable.clear()
        super.onCleared()
    }

    /**
     * At most one state is held at a time; each assignment replaces the last.
     */
    interface FinishVideoAppoitnmentViewState {
        class DefaultState: FinishVideoAppoitnmentViewState
        class LoadingState: FinishVideoAppoitnmentViewState
        data class ErrorState(val message: String): FinishVideoAppoitnmentViewState
        data class GetDoctorSuccess(val doctor: Doctor): FinishVideoAppoitnmentViewState
    }
}
