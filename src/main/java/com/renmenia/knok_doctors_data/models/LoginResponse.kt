/*
 * Gson model of a sign-in reply: the token plus the doctor's profile.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose

data class LoginResponse(
    @Expose
    var token: String,

    @Expose
    var doctor: DoctorResponse
)
