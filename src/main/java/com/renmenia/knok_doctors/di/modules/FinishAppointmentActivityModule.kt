/*
 * Provides GetDoctorUseCase, built from DoctorRepository and SettingsRepository, as a PerActivity
 * binding.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import com.renmenia.knok_doctors_domain.repositories.SettingsRepository
import com.renmenia.knok_doctors_domain.use_cases.GetDoctorUseCase

import dagger.Module
import dagger.Provides

@Module
class FinishAppointmentActivityModule {

    /**
     * Several other modules bind this same type, and only one binding of GetDoctorUseCase may
     * reach a component, or Dagger reports a duplicate binding.
     */
    @PerActivity
    @Provides
    fun providesGetDoctorUseCase(
        doctorRepository: DoctorRepository,
        settingsRepository: SettingsRepository
    ): GetDoctorUseCase =
        GetDoctorUseCase(
            doctorRepository = doctorRepository,
            settingsRepository = settingsRepository
        )
}
