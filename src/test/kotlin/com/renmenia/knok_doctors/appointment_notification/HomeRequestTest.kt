/*
 * Takes an on-site request through the doctor's whole flow. Each step is a button press, and each
 * is checked both on screen and in the appointment status the backend stores. The location set up
 * front must reach the backend on accept and again in the panic report. openRequest fills the
 * shared id that status() later reads, so every test must call it first.
 */
package com.renmenia.knok_doctors.appointment_notification

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.DoctorMainActivity
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.finish_appointment.FinishHomeAppointmentActivity
import com.renmenia.knok_doctors.launcher.LauncherActivity
import com.renmenia.knok_doctors.notes.EditNotesActivity
import com.renmenia.knok_doctors_domain.models.Appointment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomeRequestTest : AppTest() {

    /**
     * Set by openRequest; status() looks this appointment up among the backend's appointments.
     */
    private var id = 0

    /** The patient's new request, opened as the main screen opens it. */
    private fun openRequest(): HomeAppointmentNotificationActivity {
        signIn()
        id = backend.addAppointment(serviceType = "on_site").id
        val opened = nextStarted(launch<DoctorMainActivity>())
        assertEquals(HomeAppointmentNotificationActivity::class.java.name, opened.screen())
        // Launching with the very intent the main screen produced keeps the appointment extra the
        // request screen reads.
        return launch(opened)
    }

    /**
     * Read under the backend's lock, since its request threads may be changing the appointments at
     * the same time.
     */
    private fun status() = backend.locked { appointments.first { it.id == id }.statusCode }
    private fun Activity.view(id: Int) = findViewById<View>(id)
    private fun Activity.tap(id: Int) = view(id).performClick()
    private fun Intent.screen() = component?.className
    private fun Intent.appointmentId() = (getSerializableExtra("appointment") as Appointment).id

    @Test
    fun acceptStartPanicAndFinishAHomeVisit() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 38.7369; longitude = -9.1427 }
        // The grant and the last known fix must both be in place before the request opens, so the
        // reported location is exactly this point.
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        val request = openRequest()
        assertEquals("Praça do Comércio 1, Lisboa", (request.view(R.id.address_textView) as TextView).text.toString())

        request.tap(R.id.accept_button)
        await { request.view(R.id.start_button).isShown }
        assertEquals(2, status())
        // Waits until the backend has a latitude for the doctor, then compares the stored pair
        // with the faked fix.
        assertEquals(here.latitude to here.longitude, await { backend.locked { doctor.lat?.let { it to doctor.lng } } })
        request.tap(R.id.start_button)
        await { request.view(R.id.panic_button).isShown }
        assertEquals(3, status())
        request.tap(R.id.panic_button)
        val panic = await { backend.panics.firstOrNull() }
        // All values are rounded to four decimals before comparing: 38.73690001 becomes
        // 387369.0001, rounds to 387369, and gives back 38.7369. The id is turned into a double
        // only so it fits in the same list.
        assertEquals(listOf(id.toDouble(), here.latitude, here.longitude),
            listOf(panic.appointmentId.toDouble(), panic.lat!!, panic.lng!!).map { Math.round(it * 1e4) / 1e4 })
        await { ShadowToast.getTextOfLatestToast() == request.getString(R.string.panic_sent) }

        request.tap(R.id.finish_button)
        val finished = nextStarted(request)
        assertEquals(FinishHomeAppointmentActivity::class.java.name to id, finished.screen() to finished.appointmentId())
        assertEquals(4, status())
        assertTrue(request.isFinishing)

        val done = launch<FinishHomeAppointmentActivity>(finished)
        assertTrue((done.view(R.id.appointment_finished_description) as TextView).text.contains("Rita Fernandes"))
        done.tap(R.id.add_note_button)
        val note = shadowOf(done).nextStartedActivity
        // The boolean extra defaults to false, so passing requires the note screen to be told that
        // it came from a finished appointment.
        assertEquals(listOf(EditNotesActivity::class.java.name, id, true),
            listOf(note.screen(), note.appointmentId(), note.getBooleanExtra("from_finished_appointment", false)))
        done.tap(R.id.go_to_home_screen_button)
        assertEquals(LauncherActivity::class.java.name, shadowOf(done).nextStartedActivity.screen())
    }

    @Test
    fun declineGoesBackToTheMainScreen() {
        val request = openRequest()
        request.tap(R.id.decline_button)
        assertEquals(DoctorMainActivity::class.java.name, nextStarted(request).screen())
        // Declining needs no location permission and moves the stored status to a different code
        // from the one finishing sets.
        assertEquals(6, status())
    }
}
