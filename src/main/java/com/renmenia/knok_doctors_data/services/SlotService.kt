/*
 * Retrofit endpoints to list a day's slots, create one from a JSON body, and delete one by id.
 */
package com.renmenia.knok_doctors_data.services

import com.google.gson.JsonObject
import com.renmenia.knok_doctors_data.models.SlotResponse

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SlotService {
    /**
     * The date is sent as a query parameter; the availability check passes today's LocalDate text
     * here.
     */
    @GET("doctors/slots")
    fun getSlots(@Query("date") date: String): Single<List<SlotResponse>>

    @POST("doctors/slots")
    fun create(@Body body: JsonObject): Completable

    /**
     * The id fills the {slot_id} path segment.
     */
    @DELETE("doctors/slots/{slot_id}")
    fun delete(@Path("slot_id") id: Int): Completable
}
