/*
 * Turns a login response into a Doctor: the nested doctor is mapped first, then the token is
 * added.
 */
package com.renmenia.knok_doctors_data.mappers

import com.renmenia.knok_doctors_data.models.LoginResponse
import com.renmenia.knok_doctors_domain.models.Doctor

class LoginToDoctorMapper(private val loginResponse: LoginResponse) {

    fun transform(): Doctor {
        return DoctorMapper(loginResponse.doctor).transform().also {
            it.token = loginResponse.token
        }
    }
}
