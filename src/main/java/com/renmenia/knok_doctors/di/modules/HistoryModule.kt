/*
 * Supplies GetAppointmentsUseCase over AppointmentRepository, built once per PerActivity component
 * and shared by every injection inside it.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentsUseCase

import dagger.Module
import dagger.Provides

@Module
class HistoryModule {

    /**
     * ScheduleModule binds the same type, so the two modules cannot be installed in one component.
     */
    @PerActivity
    @Provides
    fun providesGetAppointmentsUseCase(appointmentRepository: AppointmentRepository): GetAppointmentsUseCase {
        return GetAppointmentsUseCase(
            appointmentRepository
        )
    }
}
