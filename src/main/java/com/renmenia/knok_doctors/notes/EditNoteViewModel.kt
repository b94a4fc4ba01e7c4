/*
 * Runs the note update use case off the main thread and publishes its progress as view states
 * through a LiveData. A call to update moves the state to LoadingState on subscription, then to
 * SuccessState or to an ErrorState holding the message the error parser gives for the failure;
 * onCleared disposes any update still running.
 */
package com.renmenia.knok_doctors.notes

import android.os.AsyncTask
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.use_cases.UpdateNoteUseCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class EditNoteViewModel @Inject constructor(val updateNoteUseCase: UpdateNoteUseCase, private val errorParser: ErrorParser) :
    ViewModel() {

  interface EditNoteViewState {
    class LoadingState: EditNoteViewState
    class SuccessState: EditNoteViewState
    data class ErrorState(val message: String): EditNoteViewState
  }

  var state = MutableLiveData<EditNoteViewState>()
  var compositeDisposable = CompositeDisposable()

  /**
   * Must be called on the main thread, because the loading state is set in doOnSubscribe, which
   * runs on the calling thread, and assigning a LiveData value requires the main thread.
   */
  fun update(appointmentId: Int, content: String) {
    updateNoteUseCase.execute(UpdateNoteUseCase.Params(appointmentId, content))
        .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { state.value = EditNoteViewState.LoadingState() }
        .subscribe(
            { state.value = EditNoteViewState.SuccessState() },
            {
              val message = errorParser.getMessage(it)
              Log.d("porquecrl", message)
              state.value = EditNoteViewState.ErrorState(message)
            }
        )
        .addTo(compositeDisposable)
  }

  override fun onCleared() {
    compositeDisposable.clear()
    super.onCleared()
  }
}
