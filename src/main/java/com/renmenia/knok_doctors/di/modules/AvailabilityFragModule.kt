/*
 * Builds GetAllSlotsUseCase from the SlotRepository binding that the enclosing component must
 * supply; without that binding Dagger fails at compile time.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.repositories.SlotRepository
import com.renmenia.knok_doctors_domain.use_cases.GetAllSlotsUseCase

import dagger.Module
import dagger.Provides

@Module
class AvailabilityFragModule {

    /**
     * One GetAllSlotsUseCase per PerActivity component.
     */
    @PerActivity
    @Provides
    fun providesGetAllSlotsUseCase(slotRepository: SlotRepository): GetAllSlotsUseCase {
        return GetAllSlotsUseCase(slotRepository)
    }
}
