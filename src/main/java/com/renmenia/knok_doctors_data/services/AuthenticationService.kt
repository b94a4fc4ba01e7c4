package com.renmenia.knok_doctors_data.services

import com.google.gson.JsonObject
import com.renmenia.knok_doctors_data.models.LoginResponse
import com.renmenia.knok_doctors_data.models.MessageResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT

interface AuthenticationService {
    @POST("doctors/sign_in")
    fun login(@Body body: JsonObject): Single<LoginResponse>

    @POST("doctors/password/recover")
    fun recoverPassword(@Body body: JsonObject): Single<MessageResponse>

    /**
     * The doctor is the one whose token rides on the request, as saved from the reset link.
     */
    @PUT("doctors/password")
    fun resetPassword(@Body body: JsonObject): Single<MessageResponse>
}
