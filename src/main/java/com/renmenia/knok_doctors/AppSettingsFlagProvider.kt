/*
 * Reads feature flags from a private SharedPreferences file; each AppSettings entry supplies its
 * key and the default returned when nothing is stored.
 */
package com.renmenia.knok_doctors

import android.content.Context

import com.renmenia.knok_doctors_domain.models.appSettingsFlags.AppSettings

class AppSettingsFlagProvider(applicationContext: Context) {

    private val preferences = applicationContext.getSharedPreferences(
        "remote.featureflags",
        Context.MODE_PRIVATE
    )

    fun isFeatureEnabled(feature: AppSettings): Boolean {
        return preferences.getBoolean(feature.key, feature.value)
    }
}
