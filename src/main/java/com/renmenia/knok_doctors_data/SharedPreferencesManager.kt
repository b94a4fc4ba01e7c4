/*
 * Keeps the doctor's session and profile values in the injected SharedPreferences: token,
 * coordinates, id, language flags and the create-slots flag. Coordinates are stored as strings and
 * parsed back to Double when read. Every write uses apply, which updates the in-memory values at
 * once and writes to disk in the background. The Context opens a second named preferences file and
 * supplies the package name that getTenant inspects.
 */
package com.renmenia.knok_doctors_data

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesManager(
    private val sharedPreferences: SharedPreferences,
    private val context: Context
) {
    fun saveAuthToken(token: String) {
        val editor = sharedPreferences.edit()
        editor.putString(DOCTOR_TOKEN, token)
        editor.apply()
    }

    fun deleteAuthToken() {
        val editor = sharedPreferences.edit()
        editor.remove(DOCTOR_TOKEN)
        editor.apply()
    }

    fun getAuthToken(): String? {
        return sharedPreferences.getString(DOCTOR_TOKEN, "")
    }

    fun saveDoctorLatitude(latitudeDouble: Double) {
        val latitude = latitudeDouble.toString()
        sharedPreferences.edit().putString(LATITUDE, latitude).apply()
    }

    fun getDoctorLatitude(): Double? {
        return sharedPreferences.getString(LATITUDE, "0.0")?.toDouble()
    }

    fun saveDoctorLongitude(longitudeDouble: Double) {
        val longitude = longitudeDouble.toString()
        sharedPreferences.edit().putString(LONGITUDE, longitude).apply()
    }

    fun getDoctorLongitude(): Double? {
        return sharedPreferences.getString(LONGITUDE, "0.0")?.toDouble()
    }

    fun saveDoctorId(doctorId: Int) {
        sharedPreferences.edit().putInt("doctorId", doctorId).apply()
    }

    fun getDoctorId(): Int {
        // Returns 0 when no id has been saved.
        return sharedPreferences.getInt("doctorId", 0)
    }

    fun saveDoctorLanguage(languageId: String) {
        // The language id itself is the key, set to true, and the same flag goes into both the
        // injected preferences and the separately named file.
        sharedPreferences.edit().putBoolean(languageId, true).apply()
        val sharedPref = context.getSharedPreferences(
            "com.renmenia.knok_doctors.staging", Context.MODE_PRIVATE
        )
        sharedPref.edit().putBoolean(languageId, true).apply()
    }

    fun getDoctorEmail(): String? {
        return sharedPreferences.getString("doctorEmail", "")
    }

    fun saveCreateSlotsFeature(isAvailable: Boolean) {
        sharedPreferences
            .edit()
            .putBoolean(CREATE_SLOTS_FEATURE, isAvailable)
            .apply()
    }

    fun getCreateSlotsFeature(): Boolean {
        // Defaults to true when nothing is stored, so the feature counts as available until
        // saveCreateSlotsFeature(false) is called.
        return sharedPreferences.getBoolean(CREATE_SLOTS_FEATURE, true)
    }

    fun getTenant(): String {
        // The checks run in order, so a package name containing several of these substrings
        // resolves to the first one that matches.
        return when {
            context.packageName.contains("knok") -> "knok"
            context.packageName.contains("doutor24") -> "doutor24"
            context.packageName.contains("myhousedoctor") -> "myhousedoctor"
            else -> ""
        }
    }

    companion object {
        const val DOCTOR_TOKEN = "token_key"
        const val LATITUDE = "latitude"
        const val LONGITUDE = "longitude"
        const val CREATE_SLOTS_FEATURE = "create_slots_feature"
    }
}
