/*
 * Provides GetAllSlotsUseCase, DeleteSlotUseCase and CreateSlotUseCase, each built over
 * SlotRepository and scoped PerActivity, so a component that installs this module needs only a
 * SlotRepository binding.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.repositories.SlotRepository
import com.renmenia.knok_doctors_domain.use_cases.CreateSlotUseCase
import com.renmenia.knok_doctors_domain.use_cases.DeleteSlotUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAllSlotsUseCase

import dagger.Module
import dagger.Provides

@Module
class SetAvailabilityModule {

    /**
     * Method names differ from those in SetAvailabilityFragmentUseCasesModule, but Dagger matches
     * by return type, so the two modules still clash if installed together.
     */
    @PerActivity
    @Provides
    fun providesGetSlotsUseCase(slotRepository: SlotRepository): GetAllSlotsUseCase {
        return GetAllSlotsUseCase(slotRepository)
    }

    @PerActivity
    @Provides
    fun providesDeleteUseCase(slotRepository: SlotRepository): DeleteSlotUseCase {
        return DeleteSlotUseCase(slotRepository)
    }

    @PerActivity
    @Provides
    fun providesCreateUseCase(slotRepository: SlotRepository): CreateSlotUseCase {
        return CreateSlotUseCase(slotRepository)
    }
}
