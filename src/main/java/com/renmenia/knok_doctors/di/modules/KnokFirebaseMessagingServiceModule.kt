/*
 * Provides SaveAppointmentNotificationUseCase and GetAppointmentUseCase, both over
 * AppointmentRepository.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.SaveAppointmentNotificationUseCase

import dagger.Module
import dagger.Provides

@Module
class KnokFirebaseMessagingServiceModule {

    /**
     * Scoped PerActivity although the module is named for a messaging service, so whichever
     * component installs it must carry the PerActivity scope, or Dagger rejects the scoped
     * bindings.
     */
    @PerActivity
    @Provides
    fun providesSaveAppointmentNotificationUseCase(appointmentRepository: AppointmentRepository): SaveAppointmentNotificationUseCase =
        SaveAppointmentNotificationUseCase(
            appointmentRepository
        )

    @PerActivity
    @Provides
    fun providesGetAppointmentUseCase(appointmentRepository: AppointmentRepository): GetAppointmentUseCase =
        GetAppointmentUseCase(
            appointmentRepository
        )
}
