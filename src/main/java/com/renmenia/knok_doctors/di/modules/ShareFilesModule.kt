/*
 * Provides UploadFileUseCase and GetAppointmentFilesUseCase, both over AppointmentRepository and
 * both PerActivity, so uploads and file listings in one component reuse the same instances.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentFilesUseCase
import com.renmenia.knok_doctors_domain.use_cases.UploadFileUseCase

import dagger.Module
import dagger.Provides

@Module
class ShareFilesModule {

    @PerActivity
    @Provides
    fun providesUploadFileUseCase(appointmentRepository: AppointmentRepository): UploadFileUseCase =
        UploadFileUseCase(
            appointmentRepository
        )

    /**
     * Shares the same AppointmentRepository binding as UploadFileUseCase; neither provider creates
     * a repository itself.
     */
    @PerActivity
    @Provides
    fun providesGetAppointmentFilesUseCase(appointmentRepository: AppointmentRepository): GetAppointmentFilesUseCase =
        GetAppointmentFilesUseCase(
            appointmentRepository
        )
}
