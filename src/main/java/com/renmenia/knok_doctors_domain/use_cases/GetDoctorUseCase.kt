/*
 * Loads the doctor from the doctor repository and has the settings repository save a settings flag
 * from it.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import com.renmenia.knok_doctors_domain.repositories.SettingsRepository
import io.reactivex.Single

class GetDoctorUseCase (
    private val doctorRepository: DoctorRepository,
    private val settingsRepository: SettingsRepository
) {
    fun execute(): Single<Doctor> {
        // The save runs only after a successful load, once the subscriber has the doctor; on error
        // nothing is saved.
        return doctorRepository.getDoctor().doAfterSuccess { doctor ->
            settingsRepository.saveDoctorSettingsFlag(doctor)
        }
    }
}
