/*
 * The app's root Dagger graph, built once by the application. Because it is @Singleton-scoped,
 * each @Singleton provider in DataModule yields one shared instance. Its modules add
 * dagger-android support injection, error parsing, the data layer and the per-screen injectors.
 */
package com.renmenia.knok_doctors.di

import com.renmenia.knok_doctors.KnokDoctorsApplication
import com.renmenia.knok_doctors.di.modules.AndroidInjectorsModule
import com.renmenia.knok_doctors.di.modules.DataModule
import com.renmenia.knok_doctors.di.modules.ErrorParserModule

import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule

import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        AndroidSupportInjectionModule::class,
        ErrorParserModule::class,
        DataModule::class,
        AndroidInjectorsModule::class
    ]
)
interface AppComponent : AndroidInjector<KnokDoctorsApplication> {

    /**
     * The generated factory takes the application instance, which KnokDoctorsApplication passes
     * in.
     */
    @Component.Factory
    interface Factory : AndroidInjector.Factory<KnokDoctorsApplication>
}
