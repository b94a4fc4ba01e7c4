/*
 * Contract to fetch settings, completing without a value, and to save a doctor's flags.
 */
package com.renmenia.knok_doctors_domain.repositories

import com.renmenia.knok_doctors_domain.models.Doctor
import io.reactivex.Completable

interface SettingsRepository {
    fun getSettings(): Completable
    fun saveDoctorSettingsFlag(doctor: Doctor)
}
