/*
 * Starts the Dagger graph. The application builds AppComponent through its factory and passes
 * itself in, and dagger-android then injects from that graph.
 */
package com.renmenia.knok_doctors

import com.renmenia.knok_doctors.di.DaggerAppComponent

import dagger.android.AndroidInjector
import dagger.android.DaggerApplication

class KnokDoctorsApplication : DaggerApplication() {

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> =
        DaggerAppComponent.factory().create(this)
}
