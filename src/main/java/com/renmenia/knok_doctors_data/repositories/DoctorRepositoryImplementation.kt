/*
 * Implements the doctor repository over remote services and a local preferences store. Each call
 * builds a Gson JsonObject body from its parameters, sends it through ApiManager's auth or doctor
 * service, and turns the reply into a domain model with a mapper. getDoctor also caches the
 * doctor's language ids, location, slot-creation flag and id in SharedPreferencesManager, and slot
 * creation later reads the flag and location from there. The auth token is kept only in that
 * preferences store.
 */
package com.renmenia.knok_doctors_data.repositories

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.renmenia.knok_doctors_data.ApiManager
import com.renmenia.knok_doctors_data.SharedPreferencesManager
import com.renmenia.knok_doctors_data.mappers.DoctorMapper
import com.renmenia.knok_doctors_data.mappers.LanguageMapper
import com.renmenia.knok_doctors_data.mappers.LoginToDoctorMapper
import com.renmenia.knok_doctors_domain.models.Doctor
import com.renmenia.knok_doctors_domain.models.Language
import com.renmenia.knok_doctors_domain.models.RecoverPassword
import com.renmenia.knok_doctors_domain.models.ResetPassword
import com.renmenia.knok_doctors_domain.repositories.DoctorRepository
import com.renmenia.knok_doctors_domain.use_cases.LoginUseCase
import com.renmenia.knok_doctors_domain.use_cases.UpdateDoctorLocationUseCase
import com.renmenia.knok_doctors_domain.use_cases.UpdateDoctorUseCase
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import javax.inject.Inject

class DoctorRepositoryImplementation @Inject constructor(
    private val apiManager: ApiManager,
    private val sharedPreferencesManager: SharedPreferencesManager
) : DoctorRepository {

    /**
     * Sends email and password as a two-key JSON body, and LoginToDoctorMapper turns the reply
     * into a Doctor. Nothing is stored here: the token is persisted only when
     * saveAuthenticationToken is called.
     */
    override fun login(params: LoginUseCase.Params): Single<Doctor> {
        val loginJsonObject = JsonObject().also {
            it.addProperty(EMAIL_JSON_KEY, params.email)
            it.addProperty(PASSWORD_JSON_KEY, params.password)
        }
        return apiManager.authService.login(loginJsonObject).map {
            LoginToDoctorMapper(it).transform()
        }
    }

    override fun saveAuthenticationToken(token: String) {
        sharedPreferencesManager.saveAuthToken(token)
    }

    /**
     * fromCallable defers the preferences read until subscription, so each subscriber gets the
     * token stored at that moment, not the one stored when this method was called.
     */
    override fun getAuthenticationToken(): Single<String> = Single.fromCallable {
        sharedPreferencesManager.getAuthToken()
    }

    override fun deleteAuthenticationToken() {
        sharedPreferencesManager.deleteAuthToken()
    }

    override fun createDevice(deviceToken: String): Completable {
        val createDeviceBodyJson = JsonObject().also {
            // The platform value is always the constant android; only the device token varies from
            // call to call.
            it.addProperty(PLATFORM_JSON_KEY, DEVICE_PLATFORM_VALUE)
            it.addProperty(DEVICE_TOKEN_JSON_KEY, deviceToken)
        }
        return apiManager.doctorService.createDevice(createDeviceBodyJson)
    }

    override fun getDoctor(): Single<Doctor> {
        // The preferences writes run inside map, so they happen only on subscription and only
        // after the request succeeds. They are fed from the already mapped Doctor.
        return apiManager.doctorService.getDoctorInfo().map { doctorResponse ->
            val doctor = DoctorMapper(doctorResponse).transform()
            // saveDoctorLanguage is called once for each language id, in list order; an empty
            // language list saves nothing here.
            for (language in doctor.languageList) {
                sharedPreferencesManager.saveDoctorLanguage(language.id)
            }
            // SlotRepositoryImplementation.create reads these cached coordinates and the slot
            // flag, so a new slot's location is the one from the last getDoctor.
            sharedPreferencesManager.saveDoctorLatitude(doctor.lat)
            sharedPreferencesManager.saveDoctorLongitude(doctor.lng)
            sharedPreferencesManager.saveCreateSlotsFeature(doctor.createSlotsFeature)
            // The analytics identity (tenant and doctor id) reads this id.
            sharedPreferencesManager.saveDoctorId(doctorResponse.id)
            doctor
        }
    }

    /**
     * The JSON body is built first for both paths; when a photo is sent, it serves only as the
     * source of field names and values for the multipart parts.
     */
    override fun update(params: UpdateDoctorUseCase.Params): Single<Doctor> {
        val updateDoctorInfoJson = JsonObject().also {
            it.addProperty(PROFESSIONAL_NAME_JSON_KEY, params.professionalName)
            it.add(LANGUAGES_IDS_JSON_KEY, JsonArray().apply {
                params.languageIds.forEach { language -> add(language) }
            })
            it.addProperty(PREFERRED_DISTANCE_JSON_KEY, params.preferredDistance)
            it.addProperty(PREFERRED_LAT_JSON_KEY, params.preferredLat)
            it.addProperty(PREFERRED_LNG_JSON_KEY, params.preferredLng)
            it.addProperty(PRESENTATION_JSON_KEY, params.presentation)
            it.addProperty(ACADEMIC_BACKGROUND_JSON_KEY, params.academicBackground)
        }
        // A blank or empty photoPath selects the plain JSON request; any other value is treated as
        // a file path and sent as multipart. Unlike getDoctor, neither path writes to the
        // preferences cache.
        return if (params.photoPath.isNotBlank()) {
            val updateDoctorHashMap = HashMap<String, RequestBody>()
            val imageFile = File(params.photoPath)
            // The image part is named photo, uses the file's own name as its filename and is
            // declared image/jpeg; OkHttp reads the file only when the request body is written.
            val imagePart = MultipartBody.Part.createFormData(
                PHOTO_IMAGE_NAME, imageFile.name, RequestBody.create(
                    MediaType.parse("image/jpeg"),
                    imageFile
                )
            )

            // Every JSON property becomes a text/plain part under the same key, so both paths send
            // the same field names. Numbers are sent as their string form, the languages array as
            // its JSON text.
            updateDoctorInfoJson.entrySet().forEach {
                updateDoctorHashMap[it.key] =
                    RequestBody.create(MediaType.parse("text/plain"), it.value.let { v -> if (v.isJsonArray) v.toString() else v.asString })
            }
            apiManager.doctorService.updateDoctorInfoWithPhoto(updateDoctorHashMap, imagePart).map {
                DoctorMapper(it).transform()
            }
        } else {
            apiManager.doctorService.updateDoctorInfo(updateDoctorInfoJson).map {
                DoctorMapper(it).transform()
            }
        }
    }

    /**
     * Only the message field of the reply is copied into a new ResetPassword. The password goes
     * under the same key that login uses.
     */
    override fun resetPassword(password: String): Single<ResetPassword> {
        val resetPasswordJson = JsonObject()
        resetPasswordJson.addProperty(PASSWORD_JSON_KEY, password)
        return apiManager.authService.resetPassword(resetPasswordJson).map {
            val resetPassword = ResetPassword()
            resetPassword.message = it.message
            resetPassword
        }
    }

    /**
     * Follows the same shape as resetPassword: the email goes under the login key, and the reply's
     * message is copied into a new RecoverPassword.
     */
    override fun sendRecoverPasswordEmail(email: String): Single<RecoverPassword> {
        val recoverPasswordJson = JsonObject()
        recoverPasswordJson.addProperty(EMAIL_JSON_KEY, email)
        return apiManager.authService.recoverPassword(recoverPasswordJson).map {
            val recoverPassword = RecoverPassword()
            recoverPassword.message = it.message
            recoverPassword
        }
    }

    /**
     * Sends the position under lat and lng, not under the preferred_lat and preferred_lng keys
     * that update uses. It also leaves the cached coordinates untouched.
     */
    override fun putDoctorLocation(params: UpdateDoctorLocationUseCase.Params): Completable {
        val doctorLocationJson = JsonObject()
        doctorLocationJson.addProperty(LATITUDE_JSON_KEY, params.lat)
        doctorLocationJson.addProperty(LONGITUDE_JSON_KEY, params.lng)
        return apiManager.doctorService.updateDoctorLocation(doctorLocationJson)
    }

    override fun getLanguages(): Single<List<Language>> {
        // Each remote language maps to one domain Language, in order; an empty reply yields an
        // empty list.
        return apiManager.doctorService.getLanguages().map { languageResponseList ->
            languageResponseList.map {
                LanguageMapper.mapFromRemote(it)
            }
        }
    }

    companion object {
        private const val EMAIL_JSON_KEY = "email"
        private const val PASSWORD_JSON_KEY = "password"
        private const val PLATFORM_JSON_KEY = "platform"
        private const val DEVICE_PLATFORM_VALUE = "android"
        private const val DEVICE_TOKEN_JSON_KEY = "device_token"
        private const val PROFESSIONAL_NAME_JSON_KEY = "professional_name"
        private const val PREFERRED_DISTANCE_JSON_KEY = "preferred_distance"
        private const val PREFERRED_LAT_JSON_KEY = "preferred_lat"
        private const val PREFERRED_LNG_JSON_KEY = "preferred_lng"
        private const val PHOTO_IMAGE_NAME = "photo"
        private const val PRESENTATION_JSON_KEY = "presentation"
        private const val ACADEMIC_BACKGROUND_JSON_KEY = "academic_background"
        private const val LATITUDE_JSON_KEY = "lat"
        private const val LONGITUDE_JSON_KEY = "lng"
        private const val LANGUAGES_IDS_JSON_KEY = "languages"
    }
}
