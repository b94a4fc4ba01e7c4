/*
 * Supplies app-wide Context and SchedulerProvider bindings, neither of them scoped.
 */
package com.renmenia.knok_doctors.di.modules

import android.content.Context

import com.renmenia.knok_doctors.AppSchedulerProvider
import com.renmenia.knok_doctors.KnokDoctorsApplication
import com.renmenia.knok_doctors.SchedulerProvider

import dagger.Module
import dagger.Provides

@Module
class AppModule {

    @Provides
    fun providesContext(app: KnokDoctorsApplication): Context = app.applicationContext

    /**
     * Unscoped, so each injection of SchedulerProvider gets a fresh AppSchedulerProvider.
     */
    @Provides
    fun providesScheduler(): SchedulerProvider = AppSchedulerProvider()
}
