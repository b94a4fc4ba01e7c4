/*
 * Declares the Retrofit HTTP endpoints for a doctor's appointments: listing, fetching one or the
 * current active one, changing state by PUT, the video session and call, notes, a panic call, and
 * file listing and upload. Most calls return RxJava types. Completable calls report only success
 * or failure, while getAppointment suspends and returns the body directly.
 */
package com.renmenia.knok_doctors_data.services

import com.renmenia.knok_doctors_data.models.AppointmentFileResponse
import com.renmenia.knok_doctors_data.models.AppointmentResponse
import com.renmenia.knok_doctors_data.models.VideoSessionResponse

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface AppointmentService {
    /**
     * Wrapping the list in Response keeps the status code and headers readable and does not error
     * on a non-2xx reply; appointmentType has a default, so callers may omit it.
     */
    @GET("doctors/appointments")
    fun getAll(@Query("start_date") startDate: String,
               @Query("end_date") endDate: String,
               @Query("appointment_type") appointmentType: String = "",
               @Query("page") page: Int,
               @Query("per_page") perPage: Int): Observable<Response<List<AppointmentResponse>>>

    @GET("doctors/appointments/{appointment_id}")
    fun get(@Path("appointment_id") id: Int): Single<AppointmentResponse>

    @GET("doctors/appointments/current_active")
    fun getCurrentActive(): Single<AppointmentResponse>

    @PUT("doctors/appointments/{appointment_id}/accept")
    fun accept(@Path("appointment_id") appointmentId: Int): Completable

    @PUT("doctors/appointments/{appointment_id}/decline")
    fun decline(@Path("appointment_id") appointmentId: Int): Completable

    @PUT("doctors/appointments/{appointment_id}/start")
    fun start(@Path("appointment_id") appointmentId: Int): Completable

    @GET("doctors/appointments/{appointment_id}/session")
    fun getVideoSession(@Path("appointment_id") appointmentId: Int): Single<VideoSessionResponse>

    @PUT("doctors/appointments/{appointment_id}/finish")
    fun finish(@Path("appointment_id") appointmentId: Int): Completable

    @POST("doctors/appointments/{appointment_id}/video_call")
    fun createVideoCall(@Path("appointment_id") appointmentId: Int): Completable

    /**
     * The note text is sent as a URL-encoded query parameter, not as a request body.
     */
    @PUT("doctors/appointments/{appointment_id}/notes")
    fun updateNotes(@Path("appointment_id") appointmentId: Int, @Query("content") content: String): Completable

    /**
     * Retrofit leaves out a query parameter whose value is null, so either coordinate may be left
     * out.
     */
    @POST("doctors/appointments/{appointment_id}/panic")
    fun panic(@Path("appointment_id") appointmentId: Int, @Query("lat") lat: Float?, @Query("lng") lng: Float?): Completable

    @GET("doctors/appointments/{appointmentId}/files")
    fun getAppointmentFiles(@Path("appointmentId") appointmentId: Int): Single<List<AppointmentFileResponse>>

    @Multipart
    @PUT("doctors/appointments/{appointmentId}/upload")
    fun putAppointmentFiles(@Path("appointmentId") appointmentId: Int, @Part asset: MultipartBody.Part?): Completable

    /**
     * For id 42 this requests doctors/appointments/42.json.
     */
    @GET("doctors/appointments/{appointmentId}.json")
    suspend fun getAppointment(@Path("appointmentId") appointmentId: Int): AppointmentResponse
}
