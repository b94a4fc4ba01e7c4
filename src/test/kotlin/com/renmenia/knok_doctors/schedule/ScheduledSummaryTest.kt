/*
 * Tests the scheduled appointment summary screen against the in-process backend. Each test signs
 * in, maps a backend visit to the app's Appointment through appointment(id), and launches
 * ScheduledAppointmentSummaryActivity with it. The first test checks the shown text, a map centred
 * on the device's GPS fix with my-location on, and the upload of a picked PDF. The second checks a
 * visit with no map, an empty pick and a short name. The third checks a denied permission with an
 * offline backend. pickFile answers the file picker with a content URI that PickedFiles describes,
 * and fileNames reads only the list rows that have been bound.
 */
package com.renmenia.knok_doctors.schedule

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.di.modules.DataModule
import com.renmenia.knok_doctors_data.ApiManager
import com.renmenia.knok_doctors_data.repositories.AppointmentRepositoryImplementation
import com.renmenia.knok_doctors_domain.models.Appointment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.Period

class ScheduledSummaryTest : AppTest() {

    @Test
    fun showsTheVisitItsMapAndFilesAndUploadsOne() {
        signIn()
        // Granted before launch, so the screen finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // This fix, 38.75 / -9.15, is the camera target expected below.
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 38.75; longitude = -9.15 })
        val visit = backend.appointments.first { it.patient?.name == "João Silva" }
        val activity = summary(visit)
        // Whole years since the birthdate, computed at run time so the expected age stays right on
        // any day.
        val age = Period.between(LocalDate.of(1985, 4, 12), LocalDate.now()).years

        // The symptoms are expected joined by a space, and "for whom" combines the personal flag,
        // the age and the sex.
        assertEquals(listOf("10:00", "João Silva", "Home visit", "Rua Augusta 100, Lisboa", "Fever Headache", "For me, $age years, Sex male"),
            listOf(R.id.time_tv, R.id.name_tv, R.id.appointment_type_tv, R.id.address_tv, R.id.symptoms_tv, R.id.for_whom_tv)
                .map { activity.findViewById<TextView>(it).text.toString() })
        // the map follows the doctor's own location
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // The target and the my-location flag are read in one await, once the map exists.
        assertEquals(LatLng(38.75, -9.15) to true, await { map }.let { it.cameraPosition.target to it.isMyLocationEnabled })
        val noFiles = activity.findViewById<View>(R.id.no_files_textView)
        await { noFiles.visibility == View.VISIBLE }

        // The bytes are what the resolver hands out for the picked URI and what the backend should
        // store.
        pickFile(activity, "scan_report.pdf", "%PDF-1.4 scan".toByteArray())
        await { fileNames(activity) == listOf("scan_report.pdf") }
        assertEquals(View.GONE, noFiles.visibility)
        // Checks the backend's record: the name comes from PickedFiles' DISPLAY_NAME, the type
        // matches the one getType gives every URI, and the bytes are the ones registered.
        assertEquals(listOf(Triple("scan_report.pdf", "application/pdf", "%PDF-1.4 scan")),
            visit.files.map { Triple(it.fileName, it.contentType, String(it.bytes)) })
    }

    @Test
    fun aVideoCallHasNoMapAnEmptyPickIsIgnoredAndAShortFileNameIsUploaded() {
        signIn()
        val visit = backend.appointments.first { it.patient?.name == "Maria Costa" }
        val activity = summary(visit)
        // The map view is hidden for this visit.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.map).visibility)

        // A null name answers RESULT_OK with no data URI, and the one file listed afterwards shows
        // that this pick uploaded nothing.
        pickFile(activity, null)
        pickFile(activity, "CT.pdf", "%PDF-1.4 ct".toByteArray())
        await { fileNames(activity) == listOf("CT.pdf") }
        assertEquals(listOf("CT.pdf"), visit.files.map { it.fileName })
    }

    @Test
    fun withoutLocationPermissionTheMapCentresOnTheVisitAndAFailedFileFetchStopsTheSpinner() {
        signIn()
        val visit = backend.appointments.first { it.patient?.name == "João Silva" }
        // Fetched before shutdown, because appointment() itself goes through the repository over
        // HTTP.
        val details = appointment(visit.id)
        backend.shutdown() // offline from here
        val activity = launch<ScheduledAppointmentSummaryActivity>(
            Intent(context, ScheduledAppointmentSummaryActivity::class.java).putExtra("appointment_details", details))
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // Waits until the screen has asked for a permission, then answers with that request's own
        // code and permissions.
        val request = await { shadowOf(activity).lastRequestedPermission }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Without permission, the camera is expected to centre on the visit's stored coordinates.
        assertEquals(LatLng(visit.lat!!, visit.lng!!), map!!.cameraPosition.target)

        // A toast marks the failed file fetch, and only then are the spinner and the list
        // compared.
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(View.GONE to View.VISIBLE,
            activity.findViewById<View>(R.id.files_progressBar).visibility to activity.findViewById<View>(R.id.files_recyclerView).visibility)
    }

    /**
     * The visit goes through the app's repository first, so the activity receives the same
     * Appointment the app would build.
     */
    private fun summary(visit: backend.Appointment) = launch<ScheduledAppointmentSummaryActivity>(
        Intent(context, ScheduledAppointmentSummaryActivity::class.java).putExtra("appointment_details", appointment(visit.id)))
}

/** The appointment as the app's repository maps it from the backend. */
internal fun appointment(id: Int): Appointment {
    val context = RuntimeEnvironment.getApplication()
    // The repository is built from the DataModule providers over the application context.
    // blockingGet waits for the single result and rethrows its error, so a failed fetch fails the
    // test.
    return DataModule().run {
        AppointmentRepositoryImplementation(ApiManager(providesRetrofit(providesSharedPreferencesManager(context))),
            providesDatabase(context), context)
    }.get(id).blockingGet()
}

/** Taps Send file and answers the picker with the named file, served by a document provider, or with no file. */
internal fun pickFile(activity: Activity, name: String?, bytes: ByteArray = byteArrayOf()) {
    // Taps Send file and takes the intent the screen then started for a result.
    activity.findViewById<View>(R.id.send_file_button).performClick()
    val picker = shadowOf(activity).nextStartedActivityForResult.intent
    // The started intent is a chooser whose EXTRA_INTENT holds the ACTION_GET_CONTENT request.
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    val uri = name?.let { Uri.parse("content://picked.files/$it") }
    if (uri != null) {
        // Registers PickedFiles under the URI's authority so that the display name and type can be
        // queried.
        Robolectric.setupContentProvider(PickedFiles::class.java, uri.authority)
        // The shadow resolver serves these bytes when the URI is opened.
        shadowOf(activity.contentResolver).registerInputStream(uri, bytes.inputStream())
    }
    // The result carries the URI as its data, or null data when there is no file.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
}

/** The file names the summary's list shows. */
internal fun fileNames(activity: Activity): List<String> {
    val files = activity.findViewById<RecyclerView>(R.id.files_recyclerView)
    // Holders that are not bound are skipped, so rows off screen are missing from the list.
    return (0 until files.adapter!!.itemCount).mapNotNull { files.findViewHolderForAdapterPosition(it) }
        .map { it.itemView.findViewById<TextView>(R.id.file_name_tv).text.toString() }
}

/**
 * A minimal provider: every URI has type application/pdf, and a query returns one row whose only
 * column, DISPLAY_NAME, is the URI's last path segment. Writes change nothing, and the file's
 * bytes come from the shadow resolver instead.
 */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "application/pdf"
    /**
     * The projection, selection and sort order are ignored.
     */
    override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
}
