/*
 * Supplies RxJava schedulers: background work runs on AsyncTask's shared thread pool and results
 * are observed on Android's main thread.
 */
package com.renmenia.knok_doctors

import android.os.AsyncTask

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppSchedulerProvider : SchedulerProvider {

    override val asyncTaskScheduler: Scheduler = Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)

    override val uiScheduler: Scheduler = AndroidSchedulers.mainThread()
}
