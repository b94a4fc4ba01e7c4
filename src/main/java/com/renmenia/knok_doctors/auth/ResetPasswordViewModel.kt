/*
 * Runs the password reset use case off the main thread and reports its progress through a LiveData
 * of three view states. resetPassword publishes Loading first, then exactly one of Success or
 * Error once the request finishes.
 */
package com.renmenia.knok_doctors.auth

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.renmenia.knok_doctors.BaseViewModel
import com.renmenia.knok_doctors_data.models.ErrorResponse
import com.renmenia.knok_doctors_domain.models.ResetPassword
import com.renmenia.knok_doctors_domain.use_cases.ResetPasswordUseCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException

class ResetPasswordViewModel @Inject constructor(private val useCase: ResetPasswordUseCase) : BaseViewModel() {

    sealed interface ResetPasswordViewState {
        class LoadingState: ResetPasswordViewState
        data class SuccessState(val message: String): ResetPasswordViewState
        data class ErrorState(val message: String): ResetPasswordViewState
    }

    /**
     * Updates use value, which LiveData accepts only on the main thread; results are observed on
     * the main thread for that reason.
     */
    var state: MutableLiveData<ResetPasswordViewState> = MutableLiveData()

    fun resetPassword(password: String) {
        // Loading is set synchronously, before the request is subscribed, so the screen switches
        // to progress at once.
        state.value =  ResetPasswordViewState.LoadingState()
        // The subscription is added to the inherited compositeDisposable so it can be disposed
        // together with the view model.
        useCase.execute(password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onSuccess,this::onError).addTo(compositeDisposable)
    }

    private fun onSuccess(resetPassword: ResetPassword){
        state.value =  ResetPasswordViewState.SuccessState(resetPassword.message!!)
    }

    private fun onError(e: Throwable) {
        // Non-HTTP failures, such as network errors, always end with this default text.
        var errorMessage = "Email and password combination wrong"
        if (e is HttpException) {
            try {
                // Any failure while reading or parsing the error body, such as a null body,
                // malformed JSON or missing fields, leaves the default message in place.
                errorMessage = Gson().fromJson(e.response()?.errorBody()!!.string(), ErrorResponse::class.java).error.message
            } catch (exception: Exception) {
                // unreadable error body: keep the default message
            }
        }
        state.value = ResetPasswordViewState.ErrorState(errorMessage)
    }
}
