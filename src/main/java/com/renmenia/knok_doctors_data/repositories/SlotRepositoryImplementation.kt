/*
 * Lists, creates and deletes a doctor's slots through the slot service. getAll maps each remote
 * slot with SlotMapper, and delete passes the id straight through. Creation depends on values that
 * DoctorRepositoryImplementation.getDoctor caches in SharedPreferencesManager: the create-slots
 * flag gates the request, and the cached latitude and longitude become the slot's location.
 */
package com.renmenia.knok_doctors_data.repositories

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.renmenia.knok_doctors_data.ApiManager
import com.renmenia.knok_doctors_data.SharedPreferencesManager
import com.renmenia.knok_doctors_data.mappers.SlotMapper
import com.renmenia.knok_doctors_data.throwables.NotAllowedThrowable
import com.renmenia.knok_doctors_domain.models.Slot
import com.renmenia.knok_doctors_domain.repositories.SlotRepository
import com.renmenia.knok_doctors_domain.use_cases.CreateSlotUseCase
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class SlotRepositoryImplementation @Inject constructor(
    private val apiManager: ApiManager,
    private val sharedPreferencesManager: SharedPreferencesManager
) : SlotRepository {
    override fun getAll(date: String): Single<List<Slot>> {
        return apiManager.slotService.getSlots(date).map { slots ->
            slots.map { SlotMapper(it).transform() }
        }
    }

    override fun create(params: CreateSlotUseCase.Params): Completable {
        // The flag is checked when create is called, not when the Completable is subscribed. If it
        // is false, no body is built and subscribers get NotAllowedThrowable without any network
        // call.
        if(sharedPreferencesManager.getCreateSlotsFeature()) {
            val createSlotJsonObject = JsonObject().also {
                // Gson serializes appointmentTypes as a JSON array of strings, so two types go out
                // as a two-element array rather than one joined string.
                it.add(
                    APPOINTMENT_TYPES_JSON_KEY,
                    Gson().toJsonTree(
                        params.appointmentTypes,
                        TypeToken.getParameterized(MutableList::class.java, String::class.java).getType()
                    )
                )
                it.addProperty(START_TIME_JSON_KEY, params.startTime)
                it.addProperty(END_TIME_JSON_KEY, params.endTime)
                // The location comes from the cache, not from params, so putDoctorLocation does
                // not move new slots until getDoctor refreshes the cached values.
                it.addProperty(DOCTOR_LATITUDE_JSON_KEY, sharedPreferencesManager.getDoctorLatitude())
                it.addProperty(DOCTOR_LONGITUDE_JSON_KEY, sharedPreferencesManager.getDoctorLongitude())
            }
            return apiManager.slotService.create(createSlotJsonObject)
        }
        return Completable.error(NotAllowedThrowable())
    }

    override fun delete(id: Int): Completable {
        return apiManager.slotService.delete(id)
    }

    companion object {
        private const val APPOINTMENT_TYPES_JSON_KEY = "appointment_types"
        private const val START_TIME_JSON_KEY = "start_time"
        private const val END_TIME_JSON_KEY = "end_time"
        private const val DOCTOR_LATITUDE_JSON_KEY = "lat"
        private const val DOCTOR_LONGITUDE_JSON_KEY = "lng"
    }
}
