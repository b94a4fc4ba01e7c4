/*
 * Starts the settings repository's fetch and returns its Completable; the caller receives no
 * settings value, only completion or an error.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.SettingsRepository
import io.reactivex.Completable

class GetAppSettingsUseCase(
    private val settingsRepository: SettingsRepository
) {
    fun execute(): Completable {
        return settingsRepository.getSettings()
    }
}
