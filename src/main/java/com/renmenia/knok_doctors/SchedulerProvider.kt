/*
 * Supplies two schedulers: one for background work and one for delivering results to the UI.
 */
package com.renmenia.knok_doctors

import io.reactivex.Scheduler

interface SchedulerProvider {
    val asyncTaskScheduler: Scheduler
    val uiScheduler: Scheduler
}
