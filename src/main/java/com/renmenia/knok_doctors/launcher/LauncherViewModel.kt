/*
 * Loads the data needed at app start and exposes the result as LiveData for the launcher.
 * getDataForAppStart runs the token and settings use cases together off the main thread, then sets
 * a success or error state on the main thread.
 */
package com.renmenia.knok_doctors.launcher

import androidx.lifecycle.MutableLiveData
import com.renmenia.knok_doctors.BaseViewModel
import com.renmenia.knok_doctors_domain.use_cases.GetAppSettingsUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAuthTokenUseCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class LauncherViewModel @Inject constructor (
    private val getAuthTokenUseCase: GetAuthTokenUseCase,
    private val getAppSettingsUseCase: GetAppSettingsUseCase
): BaseViewModel() {
    sealed class LauncherViewState {
        class SuccessState(val token: String): LauncherViewState()

        class ErrorState(val message: String): LauncherViewState()

        object LoadingState: LauncherViewState()
    }

    val state: MutableLiveData<LauncherViewState> = MutableLiveData()

    fun getDataForAppStart() {
        Singles.zip(
            getAuthTokenUseCase.execute(),
            getAppSettingsUseCase.execute().toSingleDefault("")
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::initFinished, ::initError)
            .addTo(compositeDisposable)
    }

    private fun initFinished(data: Pair<String, String>) {
        // Only the token is passed on; the settings value in data.second is discarded.
        state.value = LauncherViewState.SuccessState(data.first)
    }

    private fun initError(throwable: Throwable) {
        state.value = LauncherViewState.ErrorState(throwable.localizedMessage)
    }
}
