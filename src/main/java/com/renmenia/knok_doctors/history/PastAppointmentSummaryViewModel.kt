/*
 * Runs file uploads and file listings for an appointment and reports each as a new value of the
 * state LiveData. Each public call first sets a loading state, runs its use case on the AsyncTask
 * thread pool, then returns to the main thread, where a success or error handler replaces the
 * state. Both operations share one state and one CompositeDisposable, so with overlapping calls
 * the one that finishes last sets the final state.
 */
package com.renmenia.knok_doctors.history

import android.os.AsyncTask
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.AppointmentFile
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentFilesUseCase
import com.renmenia.knok_doctors_domain.use_cases.UploadFileUseCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class PastAppointmentSummaryViewModel @Inject constructor(
    private val uploadFileUseCase: UploadFileUseCase,
    private val getAppointmentFilesUseCase: GetAppointmentFilesUseCase,
    private val errorParser: ErrorParser
) : ViewModel() {

    val state = MutableLiveData<PastAppointmentSummaryViewState>()
    private var compositeDisposable = CompositeDisposable()

    fun uploadFile(appointmentId: Int, fileUri: String, mimeType: String){
        state.value = PastAppointmentSummaryViewState.FilesLoadingState()
        // Results are observed on the main thread because state.value may only be set there, and
        // the subscription is kept so that onCleared can dispose of it.
        uploadFileUseCase.execute(UploadFileUseCase.Params(appointmentId, fileUri, mimeType))
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onFileUploadedSuccess, this::onError)
            .addTo(compositeDisposable)
    }

    fun getAppointmentFiles(appointmentId: Int) {
        state.value = PastAppointmentSummaryViewState.FilesLoadingState()
        getAppointmentFilesUseCase.execute(appointmentId)
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onGetFilesSuccess, this::onError)
            .addTo(compositeDisposable)
    }

    private fun onGetFilesSuccess(fileList: List<AppointmentFile>) {
        state.value = PastAppointmentSummaryViewState.GetFilesSuccessState(fileList)
    }

    /**
     * The upload's success callback receives no value, so this state carries no data, not even the
     * new file.
     */
    private fun onFileUploadedSuccess(){
        state.value = PastAppointmentSummaryViewState.FileUploadedSuccessState()
    }

    /**
     * Failures from either use case end here, so the screen can tell them apart only by the parsed
     * message.
     */
    private fun onError(throwable: Throwable) {
        val message = errorParser.getMessage(throwable)
        state.value = PastAppointmentSummaryViewState.ErrorState(message)
    }

    /**
     * Clearing disposes of any subscription still running, so no handler sets state after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

    /**
     * The loading and upload-success states are plain classes, so each one set is a new instance
     * that is not equal to the last.
     */
    interface PastAppointmentSummaryViewState {
        data class GetFilesSuccessState(val fileList: List<AppointmentFile>) : PastAppointmentSummaryViewState
        class FileUploadedSuccessState: PastAppointmentSummaryViewState
        class FilesLoadingState: PastAppointmentSummaryViewState
        data class ErrorState(val message: String) : PastAppointmentSummaryViewState
    }
}
