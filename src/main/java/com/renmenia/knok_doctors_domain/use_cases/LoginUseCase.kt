/*
 * Logs a doctor in through the doctor repository with email and password, then stores the token
 * from the returned doctor.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import io.reactivex.Single

class LoginUseCase(
    private val doctorRepository: DoctorRepository
) : UseCase<LoginUseCase.Params, Doctor> {
    data class Params(
        val email: String,
        val password: String
    )

    override fun execute(params: Params): Single<Doctor> {
        return doctorRepository.login(params)
            .doAfterSuccess {
                // Runs only after a successful login, once the subscriber has the doctor; a failed
                // login saves no token.
                doctorRepository.saveAuthenticationToken(it.token)
            }
    }
}
