/*
 * Exposes the appointment operations of the doctors app, mostly as thin RxJava wrappers over the
 * remote appointment service. Remote models are turned into domain models by the mappers, with
 * dates read in the device's default time zone. A local database table holds only the ids of
 * appointments with notifications. File uploads first copy the picked content URI into a temp
 * file, then send it as a multipart part. The appointment list is paged through a data source
 * factory built on the same service.
 */
package com.renmenia.knok_doctors_data.repositories

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import com.renmenia.knok_doctors_data.ApiManager
import com.renmenia.knok_doctors_data.AppointmentDataSourceFactory
import com.renmenia.knok_doctors_data.AppointmentsDataSource
import com.renmenia.knok_doctors_data.db.KnokDatabase
import com.renmenia.knok_doctors_data.db.entities.AppointmentNotification
import com.renmenia.knok_doctors_data.mappers.AppointmentFileMapper
import com.renmenia.knok_doctors_data.mappers.AppointmentMapper
import com.renmenia.knok_doctors_data.mappers.VideoSessionMapper
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.models.AppointmentFile
import com.renmenia.knok_doctors_domain.models.VideoSession
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentsUseCase
import com.renmenia.knok_doctors_domain.use_cases.PanicUseCase
import com.renmenia.knok_doctors_domain.use_cases.UploadFileUseCase

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import java.io.File
import java.io.FileOutputStream

import javax.inject.Inject

import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.joda.time.DateTimeZone

/**
 * The context is used only for its content resolver, to read the name and bytes of files picked
 * for upload.
 */
class AppointmentRepositoryImplementation @Inject constructor(
    private val apiManager: ApiManager,
    private val database: KnokDatabase,
    private val context: Context
) :
    AppointmentRepository {

    override fun getCurrentActive(): Single<Appointment> {
        // The default zone is read each time a result is mapped, so a change to the device's zone
        // affects later results.
        return apiManager.appointmentService.getCurrentActive().map { activeAppointment ->
            AppointmentMapper.mapFromRemote(activeAppointment, DateTimeZone.getDefault())
        }
    }

    override fun accept(id: Int): Completable {
        return apiManager.appointmentService.accept(id)
    }

    override fun start(id: Int): Completable {
        return apiManager.appointmentService.start(id)
    }

    override fun decline(id: Int): Completable {
        return apiManager.appointmentService.decline(id)
    }

    override fun finish(id: Int): Completable {
        return apiManager.appointmentService.finish(id)
    }

    override fun panic(params: PanicUseCase.Params): Completable {
        // Each coordinate is optional, and a missing one is passed on as null. A present Double is
        // narrowed to Float before sending.
        val lat = params.lat?.toFloat()
        val lng = params.lng?.toFloat()
        return apiManager.appointmentService.panic(params.appointmentId, lat, lng)
    }

    override fun createVideoCall(id: Int): Completable {
        return apiManager.appointmentService.createVideoCall(id)
    }

    override fun getVideoSession(id: Int): Single<VideoSession> {
        // A new mapper instance is made for each result, unlike AppointmentMapper, which is called
        // directly on its type.
        return apiManager.appointmentService.getVideoSession(id).map { remoteVideoSession ->
            VideoSessionMapper().mapFromRemote(remoteVideoSession)
        }
    }

    override fun get(id: Int): Single<Appointment> {
        return apiManager.appointmentService.get(id).map { remoteAppointment ->
            AppointmentMapper.mapFromRemote(remoteAppointment, DateTimeZone.getDefault())
        }
    }

    override fun updateNote(appointmentId: Int, content: String): Completable {
        return apiManager.appointmentService.updateNotes(appointmentId, content)
    }

    /**
     * This is a blocking call on the caller's thread with no Rx wrapper, and only the appointment
     * ids leave this method.
     */
    override fun getAppointmentsNotificationsFromDatabase(): List<Int> {
        return database.appointmentNotificationDAO().getAll().map { it.appointmentId }
    }

    override fun deleteAppointmentByIdFromDatabase(id: Int) {
        database.appointmentNotificationDAO().delete(id)
    }

    override fun insertAppointmentNotificationToDatabase(appointmentId: Int) {
        // The new entity gets only its appointment id set before it is handed to the DAO.
        database.appointmentNotificationDAO().insert(AppointmentNotification().also {
            it.appointmentId = appointmentId
        })
    }

    /**
     * The copy into the temp file runs right away on the calling thread, not on subscribe. The
     * returned Completable covers only the network call, and deletes the copy once it ends.
     */
    override fun uploadFile(params: UploadFileUseCase.Params): Completable {
        val file = createFileToUpload(params.fileUri)
        // If MediaType.parse cannot read the mime type it returns null, and the body is then built
        // without a content type.
        val requestFile: RequestBody =
            RequestBody.create(MediaType.parse(params.mimeType), file)
        // The upload goes in the "asset" form field under the display name. That name is queried
        // again here, separately from the copy step.
        val body: MultipartBody.Part =
            MultipartBody.Part.createFormData(
                "asset",
                getOriginalFileName(params.fileUri),
                requestFile
            )

        // doFinally deletes the copy when the call completes, fails or is disposed.
        return apiManager.appointmentService.putAppointmentFiles(params.appointmentId, body)
            .doFinally { file.delete() }
    }

    override fun getAppointmentFiles(appointmentId: Int): Single<List<AppointmentFile>> {
        return apiManager.appointmentService.getAppointmentFiles(appointmentId)
            .map { remoteAppointmentFiles ->
                remoteAppointmentFiles.map { AppointmentFileMapper.mapFromRemote(it) }
            }
    }

    /**
     * This is the coroutine variant of get. Errors from the service call reach the caller as
     * thrown exceptions.
     */
    override suspend fun getAppointment(appointmentId: Int): Appointment {
        return AppointmentMapper.mapFromRemote(
            apiManager.appointmentService.getAppointment(appointmentId),
            DateTimeZone.getDefault()
        )
    }

    override fun getAppointmentList(params: GetAppointmentsUseCase.Params): Observable<PagedList<Appointment>> {
        // With placeholders off, the list holds only loaded items and grows as each page arrives.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(AppointmentsDataSource.PAGE_SIZE)
            .build()

        val dataSourceFactory =
            AppointmentDataSourceFactory(apiManager.appointmentService, params)
        // Loading starts at FIRST_PAGE. The factory supplies a fresh data source whenever the
        // current one is invalidated.
        return RxPagedListBuilder(
            dataSourceFactory,
            config
        ).setInitialLoadKey(AppointmentsDataSource.FIRST_PAGE).buildObservable()
    }

    private fun createFileToUpload(selectedFileUri: String): File {
        val originalFileName = getOriginalFileName(selectedFileUri)
        // For "report.final.pdf" the last dot gives ".pdf" and a base name of "report.final". A
        // name with no dot gets an empty extension, and removeSuffix("") leaves it as it is.
        val extensionStartPos = originalFileName.lastIndexOf(".")
        val fileExtension =
            if (extensionStartPos >= 0) originalFileName.substring(extensionStartPos) else ""
        val fileName = originalFileName.removeSuffix(fileExtension)
        // File.createTempFile needs a prefix of at least three characters, so a shorter name like
        // "ab.pdf" is padded. An empty extension gives a temp file with no suffix.
        val newFile: File = File.createTempFile(fileName.padEnd(3, '_'), fileExtension)

        copyOriginalFileToTempFile(selectedFileUri, newFile)

        return newFile
    }

    /**
     * If the resolver returns no cursor, the name is "". createFileToUpload then pads it to the
     * prefix "___".
     */
    private fun getOriginalFileName(fileUri: String): String {
        return Uri.parse(fileUri).let { returnUri ->
            context.contentResolver.query(returnUri, null, null, null, null)
        }?.use { cursor ->
            /*
             * Get the column index of the display name, move to the first row in the
             * Cursor and read the name.
             */
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            cursor.moveToFirst()
            val name: String = cursor.getString(nameIndex)
            name
        } ?: ""
    }

    private fun copyOriginalFileToTempFile(selectedFileUri: String, tempFile: File) {
        val uri = Uri.parse(selectedFileUri)
        // If no input stream can be opened, nothing is copied and the temp file stays empty.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(tempFile).use { output ->
                val buffer = ByteArray(4096)
                // read returns the number of bytes filled, so only that many are written. The last
                // chunk is usually shorter than 4096, and -1 marks the end of the stream.
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                }
            }
        }
    }
}
