/*
 * Tells the doctor repository to drop the stored authentication token, synchronously and with no
 * result.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.DoctorRepository

class DeleteAuthenticationTokenUseCase(
    private val doctorRepository: DoctorRepository
) {
    fun execute() {
        doctorRepository.deleteAuthenticationToken()
    }
}
