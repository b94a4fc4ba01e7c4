/*
 * Supplies UpdateDoctorUseCase and GetLanguagesUseCase over DoctorRepository, and
 * GetDoctorUseCase, which also needs SettingsRepository. All three are PerActivity, so each one is
 * built once per component and shared within it.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import com.renmenia.knok_doctors_domain.repositories.SettingsRepository
import com.renmenia.knok_doctors_domain.use_cases.GetDoctorUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetLanguagesUseCase
import com.renmenia.knok_doctors_domain.use_cases.UpdateDoctorUseCase

import dagger.Module
import dagger.Provides

@Module
class MyInfoModule {

    @PerActivity
    @Provides
    fun providesUpdateDoctorUseCase(doctorRepository: DoctorRepository): UpdateDoctorUseCase =
        UpdateDoctorUseCase(
            doctorRepository
        )

    @PerActivity
    @Provides
    fun providesGetLanguagesUseCase(doctorRepository: DoctorRepository): GetLanguagesUseCase =
        GetLanguagesUseCase(doctorRepository)

    /**
     * Identical to the GetDoctorUseCase providers in the other modules, so keep their constructor
     * arguments in step when GetDoctorUseCase changes.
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
