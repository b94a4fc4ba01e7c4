/*
 * Wires the appointment use cases: accept, decline, start, finish, PanicUseCase, delete by id and
 * get by id, plus UpdateDoctorLocationUseCase. Seven of the eight sit on AppointmentRepository.
 * The four state changes (accept, decline, start and finish) also take Analytics, and location
 * updates are the only ones that use DoctorRepository. Every provider is PerActivity, so each use
 * case is built once per component and reused by every injection point within it.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.Analytics
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import com.renmenia.knok_doctors_domain.use_cases.AcceptAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.DeclineAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.DeleteAppointmentByIdUseCase
import com.renmenia.knok_doctors_domain.use_cases.FinishAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentByIdUseCase
import com.renmenia.knok_doctors_domain.use_cases.PanicUseCase
import com.renmenia.knok_doctors_domain.use_cases.StartAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.UpdateDoctorLocationUseCase

import dagger.Module
import dagger.Provides

@Module
class HomeNotificationModule {

    /**
     * Accept, decline, start and finish all receive the same AppointmentRepository and Analytics
     * bindings, passed by name so that a renamed constructor parameter fails to compile instead of
     * quietly taking the wrong argument.
     */
    @PerActivity
    @Provides
    fun providesAcceptCase(
        appointmentRepository: AppointmentRepository,
        analytics: Analytics
    ): AcceptAppointmentUseCase =
        AcceptAppointmentUseCase(
            appointmentRepository = appointmentRepository,
            analytics = analytics
        )

    @PerActivity
    @Provides
    fun providesDeclineCase(
        appointmentRepository: AppointmentRepository,
        analytics: Analytics
    ): DeclineAppointmentUseCase = DeclineAppointmentUseCase(
        appointmentRepository = appointmentRepository,
        analytics = analytics
    )

    @PerActivity
    @Provides
    fun providesFinishCase(
        appointmentRepository: AppointmentRepository,
        analytics: Analytics
    ): FinishAppointmentUseCase = FinishAppointmentUseCase(
        appointmentRepository = appointmentRepository,
        analytics = analytics
    )

    /**
     * The only provider here that depends on DoctorRepository rather than AppointmentRepository.
     */
    @PerActivity
    @Provides
    fun providesUpdateDoctorLocationUseCase(doctorRepository: DoctorRepository): UpdateDoctorLocationUseCase =
        UpdateDoctorLocationUseCase(
            doctorRepository
        )

    @PerActivity
    @Provides
    fun providesStartCase(
        appointmentRepository: AppointmentRepository,
        analytics: Analytics
    ): StartAppointmentUseCase =
        StartAppointmentUseCase(
            appointmentRepository = appointmentRepository,
            analytics = analytics
        )

    /**
     * Unlike the state-change use cases above, PanicUseCase takes no Analytics, only the
     * repository.
     */
    @PerActivity
    @Provides
    fun providesPanicCase(appointmentRepository: AppointmentRepository): PanicUseCase =
        PanicUseCase(
            appointmentRepository
        )

    @PerActivity
    @Provides
    fun providesDeleteAppointmentByIdUseCase(appointmentRepository: AppointmentRepository): DeleteAppointmentByIdUseCase =
        DeleteAppointmentByIdUseCase(
            appointmentRepository
        )

    /**
     * Provider names end in Case or UseCase without a pattern, but Dagger keys bindings by return
     * type, so the names never affect injection.
     */
    @PerActivity
    @Provides
    fun providesGetAppointmentByIdUseCase(appointmentRepository: AppointmentRepository): GetAppointmentByIdUseCase =
        GetAppointmentByIdUseCase(
            appointmentRepository
        )
}
