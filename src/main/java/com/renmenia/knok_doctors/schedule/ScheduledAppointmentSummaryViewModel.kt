/*
 * Loads and uploads appointment files through two Rx use cases and reports the outcome by setting
 * ScheduleViewState values on one LiveData. Each public call first posts FilesLoadingState, then
 * does the work off the main thread and delivers the result on it, so the success and error
 * handlers can set state.value directly. Every subscription joins one CompositeDisposable, which
 * is disposed when the ViewModel is cleared.
 */
package com.renmenia.knok_doctors.schedule

import android.os.AsyncTask
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renmenia.knok_doctors.SchedulerProvider
import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.AppointmentFile
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentFilesUseCase
import com.renmenia.knok_doctors_domain.use_cases.UploadFileUseCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ScheduledAppointmentSummaryViewModel @Inject constructor(
    private val getAppointmentFilesUseCase: GetAppointmentFilesUseCase,
    private val uploadFileUseCase: UploadFileUseCase,
    private val errorParser: ErrorParser,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * Holds only the latest state, so each new call or result replaces the previous one.
     */
    val state = MutableLiveData<ScheduleViewState>()
    private val compositeDisposable = CompositeDisposable()

    interface ScheduleViewState {
        data class GetAppointmentFilesSuccessState(
            val fileList: List<AppointmentFile>
        ) : ScheduleViewState

        class FileUploadedSuccessState : ScheduleViewState

        class LoadingState : ScheduleViewState

        class FilesLoadingState : ScheduleViewState

        data class ErrorState(
            val message: String
        ) : ScheduleViewState
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels pending requests, so no callback writes to state after the ViewModel
        // is cleared.
        compositeDisposable.dispose()
    }

    fun getAppointmentFiles(appointmentId: Int) {
        state.value = ScheduleViewState.FilesLoadingState()

        // The work runs on asyncTaskScheduler, and results come back on uiScheduler, because
        // LiveData's value setter must run on the main thread.
        getAppointmentFilesUseCase.execute(appointmentId)
            .subscribeOn(schedulerProvider.asyncTaskScheduler)
            .observeOn(schedulerProvider.uiScheduler)
            .subscribe(::onGetFilesSuccess, ::onError)
            .addTo(compositeDisposable)
    }

    private fun onGetFilesSuccess(fileList: List<AppointmentFile>) {
        state.value = ScheduleViewState.GetAppointmentFilesSuccessState(fileList)
    }

    private fun onFileUploadedSuccess() {
        state.value = ScheduleViewState.FileUploadedSuccessState()
    }

    /**
     * Both requests share this handler, so an ErrorState does not say which call failed;
     * ErrorParser supplies the text.
     */
    private fun onError(throwable: Throwable) {
        val message = errorParser.getMessage(throwable)
        state.value = ScheduleViewState.ErrorState(message)
    }

    /**
     * The upload runs on AsyncTask's thread pool and reports on the Android main thread; its
     * success callback takes no value and posts only FileUploadedSuccessState.
     */
    fun uploadFile(appointmentId: Int, fileUri: String, mimeType: String) {
        state.value = ScheduleViewState.FilesLoadingState()

        uploadFileUseCase.execute(UploadFileUseCase.Params(appointmentId, fileUri, mimeType))
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onFileUploadedSuccess, ::onError)
            .addTo(compositeDisposable)
    }
}
