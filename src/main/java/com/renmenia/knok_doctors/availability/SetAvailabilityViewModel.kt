/*
 * Runs slot lookup, creation and deletion for one doctor's availability screen and reports every
 * step through the single `state` LiveData. Each public method calls one use case off the main
 * thread and delivers results on the main thread. On subscribe it posts `LoadingState`, then maps
 * success to a result state and any failure to `ErrorState`. All subscriptions share one
 * CompositeDisposable, which is cleared in `onCleared`.
 */
package com.renmenia.knok_doctors.availability

import android.os.AsyncTask
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.models.Slot
import com.renmenia.knok_doctors_domain.use_cases.CreateSlotUseCase
import com.renmenia.knok_doctors_domain.use_cases.DeleteSlotUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAllSlotsUseCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SetAvailabilityViewModel @Inject constructor(
    private val createSlotUseCase: CreateSlotUseCase,
    private val deleteUseCase: DeleteSlotUseCase,
    private val getSlotsUseCase: GetAllSlotsUseCase,
    private val errorParser: ErrorParser
) : ViewModel() {

    /**
     * The latest view state for the observing screen; public methods write it first with
     * `LoadingState` and later with their outcome.
     */
    var state: MutableLiveData<SetAvailabilityViewState> = MutableLiveData()
    /**
     * Holds every running subscription so `onCleared` can cancel them and no callback writes
     * `state` after teardown.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * `doOnSubscribe` fires on the calling thread when `subscribe` runs, before `subscribeOn`
     * switches threads. `state.value` must be set on the main thread, so these methods must be
     * called from it.
     */
    fun getDoctorAvailability(date: String) {
        getSlotsUseCase
            .execute(date)
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { state.value = SetAvailabilityViewState.LoadingState() }
            .subscribe(
                { onSuccess(it) },
                { onError(it) }
            )
            .addTo(compositeDisposable)
    }

    private fun onSuccess(slots: List<Slot>) {
        // An empty result gets its own state instead of `HasSlotsViewState` with an empty list.
        if (slots.isEmpty()) {
            state.value = SetAvailabilityViewState.EmptySlotListViewState()
        } else {
            state.value = SetAvailabilityViewState.HasSlotsViewState(slots)
        }
    }

    /**
     * Success reports `SlotCreatedSuccessViewState` without the new slot, so the slot list is not
     * reloaded here.
     */
    fun createSlot(appointmentTypes: ArrayList<String>, startTime: String, endTime: String) {
        val params = CreateSlotUseCase.Params()
            .apply {
                this.appointmentTypes = appointmentTypes
                this.startTime = startTime
                this.endTime = endTime
            }
        createSlotUseCase
            .execute(params)
            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { state.value = SetAvailabilityViewState.LoadingState() }
            .subscribe(
                { onSlotCreatedSuccess() },
                { onError(it) }
            )
            .addTo(compositeDisposable)
    }

    private fun onSlotCreatedSuccess() {
        state.value = SetAvailabilityViewState.SlotCreatedSuccessViewState()
    }

    fun deleteSlot(id: Int) {
        deleteUseCase
            .execute(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { state.value = SetAvailabilityViewState.LoadingState() }
            .subscribe(
                { onSlotDeletedSuccess() },
                { onError(it) }
            )
            .addTo(compositeDisposable)
    }

    private fun onSlotDeletedSuccess() {
        state.value = SetAvailabilityViewState.SlotRemovedViewState()
    }

    /**
     * Errors from all three operations end here, with the text taken from `errorParser`.
     */
    private fun onError(throwable: Throwable) {
        val message = errorParser.getMessage(throwable)
        state.value = SetAvailabilityViewState.ErrorState(message)
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    /**
     * This is a plain interface rather than a sealed type, so a `when` over these states needs an
     * `else` branch.
     */
    interface SetAvailabilityViewState {
        data class HasSlotsViewState(val slots: List<Slot>) : SetAvailabilityViewState
        class SlotCreatedSuccessViewState : SetAvailabilityViewState
        class SlotRemovedViewState : SetAvailabilityViewState
        class EmptySlotListViewState : SetAvailabilityViewState
        class LoadingState : SetAvailabilityViewState
        data class ErrorState(val message: String) : SetAvailabilityViewState
    }
}
