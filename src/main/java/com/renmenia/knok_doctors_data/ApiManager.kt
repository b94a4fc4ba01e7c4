/*
 * Hands out Retrofit service proxies for the authentication, appointment, slot, doctor and
 * settings endpoints, all built from the one injected Retrofit instance. Each property is a custom
 * getter, so every read calls retrofit.create again and returns a new proxy rather than a cached
 * one.
 */
package com.renmenia.knok_doctors_data

import com.renmenia.knok_doctors_data.services.AppointmentService
import com.renmenia.knok_doctors_data.services.AuthenticationService
import com.renmenia.knok_doctors_data.services.DoctorService
import com.renmenia.knok_doctors_data.services.SettingsService
import com.renmenia.knok_doctors_data.services.SlotService
import javax.inject.Inject
import retrofit2.Retrofit

class ApiManager @Inject constructor(val retrofit: Retrofit) {

    val authService: AuthenticationService get() =
        retrofit.create(AuthenticationService::class.java)

    val appointmentService: AppointmentService get() =
        retrofit.create(AppointmentService::class.java)

    val slotService: SlotService get() =
        retrofit.create(SlotService::class.java)

    val doctorService: DoctorService get() =
        retrofit.create(DoctorService::class.java)

    val settingsService: SettingsService get() =
        retrofit.create(SettingsService::class.java)
}
