/*
 * Gives subclasses one shared CompositeDisposable; onCleared disposes every subscription added to
 * it when the ViewModel is destroyed.
 */
package com.renmenia.knok_doctors

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel : ViewModel() {

    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

}
