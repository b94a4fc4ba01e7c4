/*
 * Takes a remote request from acceptance to a finished video call. It checks the call screen's
 * intent extras and the connected session's publisher. It checks how patient streams add and
 * remove tiles, the mic and camera toggles, and a file upload through a content provider
 * registered by the test. It also checks the foreground service started while the call is in the
 * background. The same request screen then finishes the appointment.
 */
package com.renmenia.knok_doctors.appointment_notification

import android.Manifest.permission
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opentok.android.Session
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.DoctorMainActivity
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.finish_appointment.FinishVideoAppointmentActivity
import com.renmenia.knok_doctors.launcher.LauncherActivity
import com.renmenia.knok_doctors.video.VideoActivity
import com.renmenia.knok_doctors.video.VideoConsultationService
import com.renmenia.knok_doctors_domain.models.Appointment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class VideoRequestTest : AppTest() {

    /** The document provider the doctor picks a file from: its type and display name. */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every uri reports the PDF type, whatever its path.
         */
        override fun getType(uri: Uri) = "application/pdf"
        /**
         * Returns a one-row cursor whose display name is the uri's last path segment, so a uri
         * ending in report.pdf lists as report.pdf.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_display_name")).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun acceptStartCallAndFinishAVideoRequest() {
        val app = context as Application
        shadowOf(app).grantPermissions(permission.CAMERA, permission.RECORD_AUDIO, permission.INTERNET)
        signIn()
        val appointment = backend.addAppointment(serviceType = "remote")
        val opened = nextStarted(launch<DoctorMainActivity>())
        assertEquals(VideoAppointmentNotificationActivity::class.java.name, opened.component?.className)
        val request = launch<VideoAppointmentNotificationActivity>(opened)

        request.tap(R.id.accept_button)
        await { request.findViewById<View>(R.id.start_button).isShown }
        // The session is read under the lock right after accepting, and !! fails the test if
        // accepting created no video session.
        val call = backend.locked { assertEquals(2, appointment.statusCode); appointment.videoSession!! }
        request.tap(R.id.start_button)
        val callIntent = nextStarted(request)
        // The call screen has to receive this appointment along with the doctor's token and
        // session id exactly as the backend issued them.
        assertEquals(listOf(VideoActivity::class.java.name, appointment.id, call.doctorTokenId, call.sessionId),
            listOf(callIntent.component?.className, (callIntent.getSerializableExtra("appointment") as Appointment).id,
                callIntent.getStringExtra("video_token"), callIntent.getStringExtra("session")))
        assertEquals(3, appointment.statusCode)

        val controller = Robolectric.buildActivity(VideoActivity::class.java, callIntent).setup()
        val video = controller.get()
        // Waits for the most recent session to be both connected and publishing before anything
        // reads from it.
        val session = await { Session.last?.takeIf { it.isConnected && it.publishers.isNotEmpty() } }
        assertEquals(call.sessionId to call.doctorTokenId, session.sessionId to session.token)
        val publisher = session.publishers.single()
        // The doctor's own preview has to be the first child of the publisher container.
        assertSame(publisher.view, video.findViewById<ViewGroup>(R.id.publisher_container).getChildAt(0))
        val tiles = video.findViewById<ViewGroup>(R.id.flexbox_layout)
        val patient = session.addStream("patient")
        // Each remote stream gets one tile tagged with its name, and dropping the stream must
        // remove that tile.
        await { tiles.childCount == 1 && tiles.getChildAt(0).tag == "patient" }
        session.dropStream(patient)
        await { tiles.childCount == 0 }
        val warning = video.findViewById<TextView>(R.id.warning_text_top)
        // With no patient stream left, the top warning becomes visible and shows the
        // out-of-session text.
        assertTrue(warning.isShown && warning.text == video.getString(R.string.patient_out_of_session))

        video.tap(R.id.mic_button)
        assertFalse(publisher.publishAudio)
        video.tap(R.id.mic_button)
        video.tap(R.id.switch_camera_button)
        // The second mic tap turns audio back on. The camera switch moves the publisher's camera
        // index to 1.
        assertEquals(true to 1, publisher.publishAudio to publisher.cameraIndex)

        video.tap(R.id.files_button)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.send_file_button).performClick()
        val chooser = shadowOf(video).nextStartedActivity
        shadowOf(video).receiveResult(chooser, RESULT_OK, Intent()) // a picker that returns no file: nothing is sent
        // The provider is registered only after the empty result, under the authority the picked
        // uri uses, so it can answer the type and name queries.
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
        val picked = Uri.parse("content://picked/report.pdf")
        // The content resolver serves these bytes for the picked uri, and the backend check
        // further down must receive exactly them.
        shadowOf(video.contentResolver).registerInputStream(picked, "%PDF-1.4".byteInputStream())
        shadowOf(video).receiveResult(chooser, RESULT_OK, Intent().setData(picked))
        await { ShadowToast.getTextOfLatestToast() == video.getString(R.string.file_upload_success) }
        // Exactly one file must be stored on the appointment, holding the bytes registered above.
        assertEquals("%PDF-1.4", backend.locked { String(appointment.files.single().bytes) })
        video.tap(R.id.files_button)
        val files = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.files_recyclerView)
        await { files.childCount == 1 }
        assertEquals("report.pdf", files.getChildAt(0).findViewById<TextView>(R.id.file_name_tv).text.toString())

        // Sending the call to the background has to start the consultation service for this
        // session. Bringing it back has to stop that service again.
        controller.pause().stop()
        val service = shadowOf(app).nextStartedService
        assertEquals(VideoConsultationService::class.java.name to call.sessionId, service.component?.className to service.getStringExtra("session"))
        controller.start().resume()
        assertEquals(VideoConsultationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        video.tap(R.id.hang_up_button)
        assertFalse(session.isConnected)
        // Hanging up has to disconnect the session and close the call screen. The request screen
        // stays open to finish the appointment.
        assertTrue(video.isFinishing)

        request.tap(R.id.finish_button)
        val finished = nextStarted(request)
        assertEquals(FinishVideoAppointmentActivity::class.java.name, finished.component?.className)
        // Finishing moves the stored status to the code the home flow also reaches.
        assertEquals(4, appointment.statusCode)
        val done = launch<FinishVideoAppointmentActivity>(finished)
        done.tap(R.id.go_to_home_screen_button)
        assertEquals(LauncherActivity::class.java.name, shadowOf(done).nextStartedActivity.component?.className)
    }
}
