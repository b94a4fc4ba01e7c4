/*
 * Contract for doctor data: sign-in, the stored auth token, device registration, profile reads and
 * updates, the password flows, location and languages.
 */
package com.renmenia.knok_doctors_domain.repositories

import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.models.Language
import com.renmenia.knok_doctors_domain.models.RecoverPassword
import com.renmenia.knok_doctors_domain.models.ResetPassword
import com.renmenia.knok_doctors_domain.use_cases.LoginUseCase
import com.renmenia.knok_doctors_domain.use_cases.UpdateDoctorLocationUseCase
import com.renmenia.knok_doctors_domain.use_cases.UpdateDoctorUseCase
import io.reactivex.Completable
import io.reactivex.Single

interface DoctorRepository {
    fun login(params: LoginUseCase.Params): Single<Doctor>
    /**
     * The token is saved, read and deleted through these three methods. Reading it returns a
     * Single, not a plain value.
     */
    fun saveAuthenticationToken(token: String)
    fun getAuthenticationToken(): Single<String>
    fun deleteAuthenticationToken()
    fun createDevice(deviceToken: String): Completable
    fun getDoctor(): Single<Doctor>
    fun update(params: UpdateDoctorUseCase.Params): Single<Doctor>
    /**
     * Password replies come back wrapped in the message-only ResetPassword and RecoverPassword
     * types.
     */
    fun resetPassword(password: String): Single<ResetPassword>
    fun sendRecoverPasswordEmail(email: String): Single<RecoverPassword>
    fun putDoctorLocation(params: UpdateDoctorLocationUseCase.Params): Completable
    fun getLanguages(): Single<List<Language>>
}
