/*
 * Provides CreateSlotUseCase, DeleteSlotUseCase and GetAllSlotsUseCase over SlotRepository, plus
 * GetDoctorUseCase over DoctorRepository and SettingsRepository, all PerActivity. It binds the
 * same types as SetAvailabilityModule, AvailabilityFragModule and the other GetDoctorUseCase
 * providers, so it must sit in a component that installs none of them.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import com.renmenia.knok_doctors_domain.repositories.SettingsRepository
import com.renmenia.knok_doctors_domain.repositories.SlotRepository
import com.renmenia.knok_doctors_domain.use_cases.CreateSlotUseCase
import com.renmenia.knok_doctors_domain.use_cases.DeleteSlotUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAllSlotsUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetDoctorUseCase

import dagger.Module
import dagger.Provides

@Module
class SetAvailabilityFragmentUseCasesModule {

    /**
     * Slot providers pass slotRepository by name, unlike the positional calls in
     * SetAvailabilityModule; both build the same bindings.
     */
    @PerActivity
    @Provides
    fun providesCreateSlotUseCase(slotRepository: SlotRepository): CreateSlotUseCase =
        CreateSlotUseCase(slotRepository = slotRepository)

    @PerActivity
    @Provides
    fun providesDeleteSlotUseCase(slotRepository: SlotRepository): DeleteSlotUseCase =
        DeleteSlotUseCase(slotRepository = slotRepository)

    @PerActivity
    @Provides
    fun providesGetAllSlotsUseCase(slotRepository: SlotRepository): GetAllSlotsUseCase =
        GetAllSlotsUseCase(slotRepository = slotRepository)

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
