/*
 * Retrofit endpoints for the doctor's profile, device registration, location and the language
 * list. Both profile updates reply with the updated profile.
 */
package com.renmenia.knok_doctors_data.services

import com.google.gson.JsonObject
import com.renmenia.knok_doctors_data.models.DoctorResponse
import com.renmenia.knok_doctors_data.models.LanguageResponse

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap

interface DoctorService {
    @POST("doctors/devices")
    fun createDevice(@Body body: JsonObject): Completable

    @GET("doctors/me")
    fun getDoctorInfo(): Single<DoctorResponse>

    @PUT("doctors/me")
    fun updateDoctorInfo(@Body body: JsonObject): Single<DoctorResponse>

    /**
     * Uses the same endpoint as the JSON update but sends multipart, so the photo travels as a
     * file part beside the text fields.
     */
    @Multipart
    @PUT("doctors/me")
    fun updateDoctorInfoWithPhoto(
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part photo: MultipartBody.Part
    ): Single<DoctorResponse>

    @PUT("doctors/location")
    fun updateDoctorLocation(@Body body: JsonObject): Completable

    @GET("languages")
    fun getLanguages(): Single<List<LanguageResponse>>
}
