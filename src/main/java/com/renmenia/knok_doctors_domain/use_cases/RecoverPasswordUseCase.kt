/*
 * Hands the given string, as the UseCase params, to the doctor repository's recover-password email
 * call and returns the RecoverPassword result unchanged.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.models.RecoverPassword
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import io.reactivex.Single

class RecoverPasswordUseCase(
    private val doctorRepository: DoctorRepository
) : UseCase<String, RecoverPassword> {
    override fun execute(params: String): Single<RecoverPassword> {
        return doctorRepository.sendRecoverPasswordEmail(params)
    }
}
