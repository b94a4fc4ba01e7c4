/*
 * Registers a device token by passing it unchanged to DoctorRepository.createDevice.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import io.reactivex.Completable

class CreateDeviceUseCase(
    private val doctorRepository: DoctorRepository
) : CompletableUseCase<String> {
    override fun execute(params: String): Completable {
        return doctorRepository.createDevice(params)
    }
}
