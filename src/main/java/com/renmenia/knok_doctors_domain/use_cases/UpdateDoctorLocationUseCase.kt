/*
 * Sends the doctor's latitude and longitude, as strings, to the doctor repository and returns its
 * Completable.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import io.reactivex.Completable

class UpdateDoctorLocationUseCase(
    private val doctorRepository: DoctorRepository
) {
    /**
     * Params is an inner class, so building one needs a use case instance, as in
     * useCase.Params(lat, lng).
     */
    inner class Params(val lat: String, val lng: String)

    fun execute(params: Params) : Completable {
        return doctorRepository.putDoctorLocation(params)
    }
}
