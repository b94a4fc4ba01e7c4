/*
 * Mirrors feature flags into a private SharedPreferences file named remote.featureflags, storing
 * each as a boolean under its key. getSettings fetches the flag map for the mobile doctors entry
 * point and writes every entry. saveDoctorSettingsFlag sets the video-call and create-slots keys
 * from a Doctor, so if the remote map holds those keys too, whichever call runs last decides their
 * value.
 */
package com.renmenia.knok_doctors_data.repositories

import android.content.Context
import android.content.SharedPreferences
import com.renmenia.knok_doctors_data.ApiManager
import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.models.appSettingsFlags.AppSettingsFlags
import com.renmenia.knok_doctors_domain.repositories.SettingsRepository
import io.reactivex.Completable
import javax.inject.Inject

class SettingsRepositoryImplementation @Inject constructor(
    private val apiManager: ApiManager,
    context: Context
) : SettingsRepository {

    private val preferences = context.getSharedPreferences("remote.featureflags", Context.MODE_PRIVATE)

    override fun getSettings(): Completable {
        return apiManager.settingsService.getSettings(DOCTORS_ENTRY_POINT).map { flags ->
            flags.entries.forEach {
                // Each entry gets its own edit and apply; apply updates memory at once and writes
                // to disk in the background.
                preferences.edit().putBoolean(it.key, it.value).apply()
            }
        }.ignoreElement()
    }

    override fun saveDoctorSettingsFlag(doctor: Doctor) {
        preferences.edit().putBoolean(AppSettingsFlags.VIDEO_CALL_FEATURE.key, doctor.videoCallFeature).apply()
        preferences.edit().putBoolean(AppSettingsFlags.CREATE_SLOTS_FEATURE.key, doctor.createSlotsFeature).apply()
    }

    companion object {
        private const val DOCTORS_ENTRY_POINT = "mobile_doctors"
    }
}
