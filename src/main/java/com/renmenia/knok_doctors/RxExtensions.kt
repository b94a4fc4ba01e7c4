/*
 * Scheduler helpers for Single. They run the upstream work on AsyncTask's shared thread pool and
 * deliver results on the Android main thread; the last helper applies both.
 */
package com.renmenia.knok_doctors

import android.os.AsyncTask

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Single<T>.subscribeOnAsyncThread(): Single<T> =
    subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))

fun <T> Single<T>.observeOnMain(): Single<T> =
    observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.subscribeOnAsyncObserveOnMain(): Single<T> =
    subscribeOnAsyncThread().observeOnMain()
