package com.renmenia.knok_doctors_data

import com.renmenia.knok_doctors_data.services.AppointmentService
import com.renmenia.knok_doctors_data.services.AuthenticationService
import com.renmenia.knok_doctors_data.services.DoctorService
import com.renmenia.knok_doctors_data.services.SettingsService
import com.renmenia.knok_doctors_data.services.SlotService
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * Each getter calls retrofit.create again and so returns a new service proxy; callers that want
 * one instance must keep it.
 */
class ApiManager @Inject constructor(val retrofit: Retrofit) {

    fun getAuthService(): AuthenticationService =
        retrofit.create(AuthenticationService::class.java)

    fun getAppointmentService() : AppointmentService =
        retrofit.create(AppointmentService::class.java)

    fun getSlotService() : SlotService =
        retrofit.create(SlotService::class.java)

    fun getDoctorService() : DoctorService =
        retrofit.create(DoctorService::class.java)

    fun getSettingsService() : SettingsService =
        retrofit.create(SettingsService::class.java)
}
