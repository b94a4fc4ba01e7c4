package com.renmenia.knok_doctors_domain.models.appSettingsFlags

/**
 * A feature flag: its preference key and the value it has until the server sends one.
 */
data class AppSettings(val key: String, val value: Boolean)
