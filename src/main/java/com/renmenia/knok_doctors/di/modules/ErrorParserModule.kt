/*
 * Provides one ErrorParser per Singleton component, built from the Context that the included
 * AppModule supplies and an Analytics binding from elsewhere in the graph.
 */
package com.renmenia.knok_doctors.di.modules

import android.content.Context

import com.renmenia.knok_doctors.utils.ErrorParser
import com.renmenia.knok_doctors_domain.Analytics

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module(
    includes = [
        AppModule::class
    ]
)
internal class ErrorParserModule {

    @Provides
    @Singleton
    internal fun providesErrorParser(
        context: Context,
        analytics: Analytics
    ): ErrorParser {
        return ErrorParser(context, analytics)
    }
}
