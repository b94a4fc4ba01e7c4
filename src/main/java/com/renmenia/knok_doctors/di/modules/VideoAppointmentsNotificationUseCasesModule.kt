/*
 * Supplies five appointment use cases to Dagger. Each is built directly from an
 * AppointmentRepository taken from the graph, and all but the video-session case also get an
 * Analytics instance. Every method carries @PerActivity, so the component bound to that scope
 * creates each use case once and hands the same instance to every injection point within it.
 */
package com.renmenia.knok_doctors.di.modules

import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.Analytics
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import com.renmenia.knok_doctors_domain.use_cases.AcceptAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.CreateVideoSessionUseCase
import com.renmenia.knok_doctors_domain.use_cases.DeclineAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.FinishAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.StartVideoAppointmentUseCase

import dagger.Module
import dagger.Provides

/**
 * The module holds no state of its own, so these providers need nothing beyond
 * AppointmentRepository and Analytics bindings in the graph.
 */
@Module
class VideoAppointmentsNotificationUseCasesModule {
    @PerActivity
    @Provides
    fun providesAcceptCase(
            appointmentRepository: AppointmentRepository,
            analytics: Analytics
    ): AcceptAppointmentUseCase {
        return AcceptAppointmentUseCase(appointmentRepository, analytics)
    }

    @PerActivity
    @Provides
    fun providesDeclineCase(
            appointmentRepository: AppointmentRepository,
            analytics: Analytics
    ): DeclineAppointmentUseCase {
        return DeclineAppointmentUseCase(appointmentRepository, analytics)
    }

    @PerActivity
    @Provides
    fun providesFinishCase(
            appointmentRepository: AppointmentRepository,
            analytics: Analytics
    ): FinishAppointmentUseCase {
        return FinishAppointmentUseCase(appointmentRepository, analytics)
    }

    /**
     * Unlike the other providers, this one takes no Analytics, so this use case is built from the
     * repository alone.
     */
    @PerActivity
    @Provides
    fun providesCreateVideoSessionCase(
            appointmentRepository: AppointmentRepository
    ): CreateVideoSessionUseCase {
        return CreateVideoSessionUseCase(appointmentRepository)
    }

    @PerActivity
    @Provides
    fun providesStartVideoAppointmentUseCase(
            appointmentRepository: AppointmentRepository,
            analytics: Analytics
    ): StartVideoAppointmentUseCase {
        return StartVideoAppointmentUseCase(appointmentRepository, analytics)
    }
}
