package com.renmenia.knok_doctors_data.services

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface SettingsService {
    /**
     * Each flag name maps to whether that feature is on for the entry point.
     */
    @GET("settings")
    fun getSettings(@Query("entry_point") entryPoint: String): Single<Map<String, Boolean>>
}
