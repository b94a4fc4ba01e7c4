/*
 * Builds five use cases from three repositories: notification ids and the current active
 * appointment over AppointmentRepository, and device creation and token deletion over
 * DoctorRepository. GetDoctorUseCase needs both DoctorRepository and SettingsRepository. Every
 * provider is PerActivity, so within one such component each use case is built once and shared by
 * every injection point, while a new component builds fresh ones. The repositories are not created
 * here and must be bound elsewhere in the graph.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import com.renmenia.knok_doctors_domain.repositories.SettingsRepository
import com.renmenia.knok_doctors_domain.use_cases.CreateDeviceUseCase
import com.renmenia.knok_doctors_domain.use_cases.DeleteAuthenticationTokenUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentNotificationsIdsUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetCurrentActiveAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetDoctorUseCase

import dagger.Module
import dagger.Provides

@Module
class DoctorMainActivityUseCasesModule {

    @PerActivity
    @Provides
    fun providesGetAppointmentNotificationsIdsUseCase(appointmentRepository: AppointmentRepository): GetAppointmentNotificationsIdsUseCase =
        GetAppointmentNotificationsIdsUseCase(
            appointmentRepository
        )

    @PerActivity
    @Provides
    fun providesCreateDeviceUseCase(doctorRepository: DoctorRepository): CreateDeviceUseCase =
        CreateDeviceUseCase(doctorRepository)

    /**
     * Only this use case also needs SettingsRepository; named arguments stop the two repositories
     * from being passed in the wrong order.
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

    @PerActivity
    @Provides
    fun providesGetCurrentActiveAppointmentUseCase(appointmentRepository: AppointmentRepository): GetCurrentActiveAppointmentUseCase =
        GetCurrentActiveAppointmentUseCase(
            appointmentRepository
        )

    /**
     * No declared return type, so the bound key is the inferred DeleteAuthenticationTokenUseCase;
     * changing the constructor expression would change which type is bound.
     */
    @PerActivity
    @Provides
    fun providesDeleteAuthenticationTokenUseCase(doctorRepository: DoctorRepository) =
        DeleteAuthenticationTokenUseCase(
            doctorRepository
        )
}
