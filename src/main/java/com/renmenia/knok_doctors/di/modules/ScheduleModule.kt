/*
 * Provides CheckIfDoctorIsAvailableUseCase over SlotRepository and GetAppointmentsUseCase over
 * AppointmentRepository, both PerActivity, so the enclosing component needs both repositories
 * bound.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import com.renmenia.knok_doctors_domain.repositories.SlotRepository
import com.renmenia.knok_doctors_domain.use_cases.CheckIfDoctorIsAvailableUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentsUseCase

import dagger.Module
import dagger.Provides

@Module
class ScheduleModule {

    /**
     * CheckIfDoctorIsAvailableUseCase, backed by SlotRepository.
     */
    @PerActivity
    @Provides
    fun providesCheckIfDoctorIsAvailableUseCase(slotRepository: SlotRepository): CheckIfDoctorIsAvailableUseCase {
        return CheckIfDoctorIsAvailableUseCase(slotRepository)
    }

    /**
     * Same type as the binding in HistoryModule; installing both modules in one component would
     * give Dagger a duplicate binding.
     */
    @PerActivity
    @Provides
    fun providesGetAppointmentsUseCase(appointmentRepository: AppointmentRepository): GetAppointmentsUseCase {
        return GetAppointmentsUseCase(
            appointmentRepository
        )
    }
}
