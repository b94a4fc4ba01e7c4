/*
 * Runs file uploads and file-list fetches for an appointment on a background thread pool and
 * reports each outcome through one LiveData of view states. Each request calls a use case, moves
 * its result to the main thread, and passes success or failure to a private handler that sets
 * state.value. All subscriptions go into one CompositeDisposable, which onCleared clears. Only
 * uploads publish an in-progress state first; fetches publish nothing until they finish.
 */
package com.renmenia.knok_doctors.video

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

class VideoViewModel @Inject constructor(
    private val uploadFileUseCase: UploadFileUseCase,
    private val getAppointmentFilesUseCase: GetAppointmentFilesUseCase,
    private val errorParser: ErrorParser
) : ViewModel() {

    /**
     * Written only through setValue, so every write must run on the main thread.
     */
    var state: MutableLiveData<VideoViewState> = MutableLiveData()

    private var compositeDisposable = CompositeDisposable()

    fun uploadFile(appointmentId: Int, fileUri: String, mimeType: String) {
        // This is set synchronously before subscribing, so uploadFile itself must be called on the
        // main thread.
        state.value = VideoViewState.UploadingFileState()
        uploadFileUseCase.execute(UploadFileUseCase.Params(appointmentId, fileUri, mimeType))
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onFileUploadedSuccess()
            }, {
                onError(it)
            })
            .addTo(compositeDisposable)
    }

    fun getAppointmentFiles(appointmentId: Int) {
        getAppointmentFilesUseCase.execute(appointmentId)
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onGetFilesSuccess(it)
            }, {
                onError(it)
            }).addTo(compositeDisposable)
    }

    private fun onGetFilesSuccess(fileList: List<AppointmentFile>) {
        state.value = VideoViewState.GetFilesSuccessState(fileList)
    }

    private fun onFileUploadedSuccess() {
        state.value = VideoViewState.FileUploadedSuccessState()
    }

    /**
     * Both requests share this handler, so an ErrorState does not tell an upload failure from a
     * fetch failure.
     */
    private fun onError(throwable: Throwable) {
        val message = errorParser.getMessage(throwable)
        state.value = VideoViewState.ErrorState(message)
    }


    override fun onCleared() {
        // Disposing pending uploads and fetches means no state is posted once the ViewModel is gone.
        compositeDisposable.clear()
        super.onCleared()
    }

    /**
     * This is a plain interface rather than a sealed one, so a when over it needs an else branch.
     */
    interface VideoViewState {
        class FileUploadedSuccessState : VideoViewState
        class UploadingFileState : VideoViewState
        data class GetFilesSuccessState(
            val fileList: List<AppointmentFile>
        ) : VideoViewState
        data class ErrorState(val message: String) : VideoViewState
    }
}
