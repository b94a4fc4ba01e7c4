/*
 * Loads the doctor's profile with the language list and sends profile updates, publishing each
 * stage as a MyInfoViewState through states. Both flows do their work on the AsyncTask thread pool
 * and deliver results on the main thread: first a LoadingState, then DoctorInfoState or
 * SuccessState, or ErrorState on failure. Every subscription goes into compositeDisposable, which
 * is cleared when the ViewModel is cleared.
 */
package com.renmenia.knok_doctors.profile

import android.os.AsyncTask

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.models.Language
import com.renmenia.knok_doctors_domain.use_cases.GetDoctorUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetLanguagesUseCase
import com.renmenia.knok_doctors_domain.use_cases.UpdateDoctorUseCase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class ProfileViewModel @Inject constructor(
    private val updateDoctorUseCase: UpdateDoctorUseCase,
    private val getLanguagesUseCase: GetLanguagesUseCase,
    private val getDoctorUseCase: GetDoctorUseCase,
    private val errorParser: ErrorParser
) : ViewModel() {

    val states: MutableLiveData<MyInfoViewState> = MutableLiveData()
    var compositeDisposable = CompositeDisposable()
    /**
     * Empty until getProfileData succeeds; only onDoctorInfoSuccess replaces it.
     */
    var languageList = ArrayList<Language>()

    fun getProfileData(){
        // zip emits only once both calls succeed. If either fails, onError gets the error and no
        // DoctorInfoState is sent.
        Singles.zip(getDoctorUseCase.execute(), getLanguagesUseCase.execute())
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // This sits after subscribeOn, so it runs on the thread that calls subscribe.
                // Setting value needs the main thread, so call this method from the main thread.
                states.value = MyInfoViewState.LoadingState()
            }
            .subscribe(::onDoctorInfoSuccess, ::onError)
            .addTo(compositeDisposable)
    }

    private fun onDoctorInfoSuccess(data: Pair<Doctor, List<Language>>){
        // Set before the state is posted, so an observer reacting to DoctorInfoState already sees
        // the new list.
        languageList = ArrayList(data.second)
        states.value = MyInfoViewState.DoctorInfoState(data.first)
    }

    fun updateProfileData(professionalName: String, preferredLat: Double?, preferredLng: Double?, preferredDistance: Double?, presentation: String, academicBackground: String, languageIds: List<String>, photoPath: String) {
        updateDoctorUseCase
            .execute(
                UpdateDoctorUseCase.Params(
                    professionalName,
                    preferredLat,
                    preferredLng,
                    preferredDistance,
                    presentation,
                    academicBackground,
                    languageIds,
                    photoPath
                )
            )
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                states.value = MyInfoViewState.LoadingState()
            }
            .subscribe(::onSuccess, ::onError)
            .addTo(compositeDisposable)
    }

    private fun onSuccess(doctor: Doctor) {
        states.value = MyInfoViewState.SuccessState(doctor)
    }

    private fun onError(error: Throwable) {
        // The parser turns any failure from either flow into one display message.
        val errorMessage = errorParser.getMessage(error)
        states.value = MyInfoViewState.ErrorState(errorMessage)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the pending calls so their callbacks no longer write to states after the
        // ViewModel is gone.
        compositeDisposable.clear()
    }


    interface MyInfoViewState {
        class LoadingState : MyInfoViewState
        data class ErrorState(val message: String) : MyInfoViewState
        data class SuccessState(val doctor: Doctor): MyInfoViewState
        data class DoctorInfoState(val doctor: Doctor) : MyInfoViewState
    }
}
