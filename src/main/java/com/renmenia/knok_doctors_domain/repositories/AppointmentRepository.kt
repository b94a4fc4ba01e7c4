/*
 * Contract for appointment data: status actions on one appointment, reads by id, file upload and
 * listing, a paged appointment list, and a local store of queued notification ids.
 */
package com.renmenia.knok_doctors_domain.repositories

import androidx.paging.PagedList
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.models.AppointmentFile
import com.renmenia.knok_doctors_domain.models.VideoSession
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentsUseCase
import com.renmenia.knok_doctors_domain.use_cases.PanicUseCase
import com.renmenia.knok_doctors_domain.use_cases.UploadFileUseCase
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface AppointmentRepository {
    fun getCurrentActive(): Single<Appointment>
    fun accept(id: Int): Completable
    fun start(id: Int): Completable
    fun decline(id: Int): Completable
    fun finish(id: Int): Completable
    fun panic(params: PanicUseCase.Params): Completable
    fun createVideoCall(id: Int): Completable
    fun getVideoSession(id: Int): Single<VideoSession>
    fun get(id: Int): Single<Appointment>
    fun updateNote(appointmentId: Int, content: String): Completable
    /**
     * These three return plain values instead of Rx types, so each one blocks its caller until it
     * finishes.
     */
    fun getAppointmentsNotificationsFromDatabase(): List<Int>
    fun deleteAppointmentByIdFromDatabase(id: Int)
    fun insertAppointmentNotificationToDatabase(appointmentId: Int)
    fun uploadFile(params: UploadFileUseCase.Params): Completable
    fun getAppointmentFiles(appointmentId: Int): Single<List<AppointmentFile>>
    /**
     * The only suspending member; every other member returns an Rx type or a plain value.
     */
    suspend fun getAppointment(appointmentId: Int): Appointment
    /**
     * Emits PagedList values, so the list fills page by page rather than arriving in one reply.
     */
    fun getAppointmentList(params: GetAppointmentsUseCase.Params): Observable<PagedList<Appointment>>
}
