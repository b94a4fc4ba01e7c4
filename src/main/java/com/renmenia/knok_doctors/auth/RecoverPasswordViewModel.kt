/*
 * Runs the password recovery use case off the main thread and exposes the outcome as LiveData
 * states. LoadingState is set synchronously, then SuccessState or ErrorState arrives on the main
 * thread. The subscription is added to compositeDisposable. Error text comes from the server's
 * JSON error body where it can be parsed, otherwise from a fixed fallback.
 */
package com.renmenia.knok_doctors.auth

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.renmenia.knok_doctors.BaseViewModel
import com.renmenia.knok_doctors_data.models.ErrorResponse
import com.renmenia.knok_doctors_domain.models.RecoverPassword
import com.renmenia.knok_doctors_domain.use_cases.RecoverPasswordUseCase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException

class RecoverPasswordViewModel
@Inject
constructor(private val useCase: RecoverPasswordUseCase) : BaseViewModel() {

    // LoadingState carries no data; the other two carry the text the activity shows.
    interface RecoverPasswordViewState {
        data class SuccessState(val message: String) : RecoverPasswordViewState
        class LoadingState : RecoverPasswordViewState
        data class ErrorState(val message: String) : RecoverPasswordViewState
    }

    var state: MutableLiveData<RecoverPasswordViewState> = MutableLiveData()

    fun recoverPassword(email: String) {
        // Set before subscribing so the UI shows progress at once.
        state.value = RecoverPasswordViewState.LoadingState()
        // Work runs on the io scheduler, and results are observed on the main thread so the
        // callbacks can assign state.value.
        useCase.execute(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccess, this::onError)
                .addTo(compositeDisposable)
    }

    private fun onSuccess(recoverPassword: RecoverPassword) {
        val message = recoverPassword.message!!
        state.value = RecoverPasswordViewState.SuccessState(message)
    }

    private fun onError(throwable: Throwable) {
        // HTTP errors have their body parsed with Gson into ErrorResponse; a missing body or
        // unparseable JSON falls to the catch, and non-HTTP errors get the same fixed text.
        val message = if (throwable is HttpException) {
            try {
                val gson = Gson()
                val errorResponse = gson.fromJson(throwable.response()?.errorBody()!!.string(), ErrorResponse::class.java)
                errorResponse.error.message
            } catch (e: Exception) {
                "Email and password combination wrong"
            }

        } else {
            "Email and password combination wrong"
        }
        state.value = RecoverPasswordViewState.ErrorState(message)
    }

}
