/*
 * Runs the login use case off the main thread and publishes its outcome as LoginViewState values
 * on the state LiveData that the activity observes. A call to login emits LoadingState at once,
 * then SuccessState carrying the returned Doctor or ErrorState carrying a message.
 */
package com.renmenia.knok_doctors.auth

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.renmenia.knok_doctors.BaseViewModel
import com.renmenia.knok_doctors_data.models.ErrorResponse
import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.use_cases.LoginUseCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException

class LoginViewModel @Inject constructor(
        private val useCase: LoginUseCase) : BaseViewModel() {

    var state: MutableLiveData<LoginViewState> = MutableLiveData()

    fun login(email: String, password: String) {
        state.value = LoginViewState.LoadingState()
        val params = LoginUseCase.Params(email, password)
        // The work runs on the io scheduler, while results are delivered on the main thread, which
        // assigning state.value requires.
        val response = useCase.execute(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // The subscription joins the inherited compositeDisposable so it can be disposed along
        // with the others.
        response.subscribe(this::onSuccess, this::onError).addTo(compositeDisposable)
    }

    private fun onSuccess(result: Doctor) {
        state.value = LoginViewState.SuccessState(result)
    }

    private fun onError(e: Throwable) {
        // This message is kept for non-HTTP failures and whenever the error body can't be parsed.
        var message = "Email and password combination wrong"
        if(e is HttpException) {
            try {
                val gson = Gson()
                // The body is read as ErrorResponse JSON. A missing body throws at !!, and a body
                // lacking the error object fails on the next line; both are caught below.
                val errorResponse = gson.fromJson(e.response()?.errorBody()!!.string(), ErrorResponse::class.java)
                message = errorResponse.error.message
            } catch(ex: Exception) {
                // unreadable error body: keep the default message
            }
        }
        state.value = LoginViewState.ErrorState(message)
    }

    /**
     * These are the three states the activity's when branches on. LoadingState is a plain class,
     * so each emission is a new instance.
     */
    interface LoginViewState {
        class LoadingState : LoginViewState
        data class SuccessState(val doctor: Doctor) : LoginViewState
        data class ErrorState(val message: String) : LoginViewState
    }
}
