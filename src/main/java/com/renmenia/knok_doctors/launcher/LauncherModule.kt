/*
 * Dagger bindings for the launcher screen, each scoped per activity so one instance is shared
 * within that activity's graph. The update manager is built from the injected Context, and the two
 * use cases each wrap the repository they read from, for LauncherViewModel's constructor
 * injection.
 */
package com.renmenia.knok_doctors.launcher

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.renmenia.knok_doctors.di.scopes.PerActivity
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import com.renmenia.knok_doctors_domain.repositories.SettingsRepository
import com.renmenia.knok_doctors_domain.use_cases.GetAppSettingsUseCase
import com.renmenia.knok_doctors_domain.use_cases.GetAuthTokenUseCase
import dagger.Module
import dagger.Provides

@Module
class LauncherModule {

    @PerActivity
    @Provides
    fun providesAppUpdateManager(context: Context): AppUpdateManager {
        return AppUpdateManagerFactory.create(context)
    }

    @PerActivity
    @Provides
    fun providesGetAuthTokenUseCase(doctorRepository: DoctorRepository): GetAuthTokenUseCase {
        return GetAuthTokenUseCase(doctorRepository)
    }

    @PerActivity
    @Provides
    fun providesGetAppSettingsUseCase(settingsRepository: SettingsRepository): GetAppSettingsUseCase {
        return GetAppSettingsUseCase(settingsRepository)
    }
}
