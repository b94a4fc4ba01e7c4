/*
 * The known feature flags, each with its preference key and a default of enabled until settings
 * arrive.
 */
package com.renmenia.knok_doctors_domain.models.appSettingsFlags

object AppSettingsFlags {
    val VIDEO_CALL_FEATURE = AppSettings("video_call_feature", true)
    val CREATE_SLOTS_FEATURE = AppSettings("create_slots_feature", true)
    val APPOINTMENT_TYPE_HOME = AppSettings("appointment_type_home", true)
    val APPOINTMENT_TYPE_VIDEO = AppSettings("appointment_type_video", true)
}
