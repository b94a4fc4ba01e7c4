/*
 * Builds the app-wide data objects. Bindings maps each domain interface to its data
 * implementation. The provider methods create the preferences manager, the Retrofit client, the
 * Room database and the Mixpanel instance, and the Retrofit interceptor reads the token from that
 * same preferences manager.
 */
package com.renmenia.knok_doctors.di.modules

import android.content.Context

import androidx.room.Room

import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.renmenia.knok_doctors_data.AnalyticsImplementation
import com.renmenia.knok_doctors_data.SharedPreferencesManager
import com.renmenia.knok_doctors_data.db.KnokDatabase
import com.renmenia.knok_doctors_data.repositories.AppointmentRepositoryImplementation
import com.renmenia.knok_doctors_data.repositories.DoctorRepositoryImplementation
import com.renmenia.knok_doctors_data.repositories.SettingsRepositoryImplementation
import com.renmenia.knok_doctors_data.repositories.SlotRepositoryImplementation
import com.renmenia.knok_doctors_domain.Analytics
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import com.renmenia.knok_doctors_domain.repositories.SettingsRepository
import com.renmenia.knok_doctors_domain.repositories.SlotRepository

import dagger.Binds
import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import unnamed.DynamicUrls

/**
 * The data layer: the backend, local storage and analytics, one of each for the app.
 */
@Module(includes = [DataModule.Bindings::class])
class DataModule {

    @Module
    interface Bindings {
        @Binds
        fun bindsAppointmentRepository(repository: AppointmentRepositoryImplementation): AppointmentRepository

        @Binds
        fun bindsDoctorRepository(repository: DoctorRepositoryImplementation): DoctorRepository

        @Binds
        fun bindsSettingsRepository(repository: SettingsRepositoryImplementation): SettingsRepository

        @Binds
        fun bindsSlotRepository(repository: SlotRepositoryImplementation): SlotRepository

        @Binds
        fun bindsAnalytics(analytics: AnalyticsImplementation): Analytics
    }

    /**
     * The doctor's data lives in the preferences file named after the package, the one the
     * profile and language screens read.
     */
    @Singleton
    @Provides
    fun providesSharedPreferencesManager(context: Context): SharedPreferencesManager =
        SharedPreferencesManager(context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE), context)

    /**
     * Every request carries the saved token, read when the request is made.
     */
    @Singleton
    @Provides
    fun providesRetrofit(sharedPreferencesManager: SharedPreferencesManager): Retrofit {
        // header() replaces any Authorization header already on the request. A missing token is
        // sent as an empty value rather than leaving the header off.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("Authorization", sharedPreferencesManager.getAuthToken().orEmpty())
                        .build()
                )
            }
            .build()
        // The RxJava2 adapter lets API methods return Rx types, and Gson converts the bodies.
        // Retrofit's baseUrl rejects a URL whose path does not end in a slash.
        return Retrofit.Builder()
            .baseUrl(DynamicUrls.testBaseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Built without allowMainThreadQueries, so Room throws when queried on the main thread and
     * callers must use a background thread. Renaming the file would start an empty database and
     * leave the old one unread.
     */
    @Singleton
    @Provides
    fun providesDatabase(context: Context): KnokDatabase =
        Room.databaseBuilder(context, KnokDatabase::class.java, "knok_doctors.db").build()

    /**
     * The Mixpanel instance is created with the token constant from the companion below.
     */
    @Singleton
    @Provides
    fun providesMixpanel(context: Context): MixpanelAPI = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN)

    companion object {
        const val MIXPANEL_TOKEN = "knok_doctors_mixpanel_token"
    }
}
