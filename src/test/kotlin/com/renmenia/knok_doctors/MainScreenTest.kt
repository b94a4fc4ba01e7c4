/*
 * Drives the main screen against the test backend with a signed-in doctor. One test checks profile
 * loading, device registration and the opening of active requests. It then walks the menu, where
 * logging out must clear the token and analytics properties. The other test seeds the app's
 * notification table directly and expects the screen to open the list of queued requests. Results
 * are read from the intents the screen starts, via the helpers below.
 */
package com.renmenia.knok_doctors

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.room.Room
import backend.AppointmentStatus
import com.makeramen.roundedimageview.RoundedDrawable
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.renmenia.knok_doctors.appointment_notification.HomeAppointmentNotificationActivity
import com.renmenia.knok_doctors.appointment_notification.MultipleNotificationsActivity
import com.renmenia.knok_doctors.appointment_notification.VideoAppointmentNotificationActivity
import com.renmenia.knok_doctors.auth.LoginActivity
import com.renmenia.knok_doctors.di.modules.DataModule
import com.renmenia.knok_doctors.profile.ProfileActivity
import com.renmenia.knok_doctors_data.SharedPreferencesManager
import com.renmenia.knok_doctors_data.db.KnokDatabase
import com.renmenia.knok_doctors_data.db.entities.AppointmentNotification
import com.renmenia.knok_doctors_domain.models.Appointment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowSystemClock
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

class MainScreenTest : AppTest() {

    @Before
    fun signedIn() {
        signIn()
    }

    private fun Intent.target() = component?.className
    /**
     * The cast fails the test if the started intent has no appointment extra.
     */
    private fun Intent.appointmentId() = (getSerializableExtra("appointment") as Appointment).id

    @Test
    fun mainScreenShowsTheDoctorRegistersTheDeviceOpensActiveRequestsAndTheMenu() {
        // A 3-by-2 PNG built in memory, so the later check on a bitmap width of 3 proves this
        // exact photo reached the view.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        backend.locked { doctor.photo = png.toByteArray(); doctor.photoContentType = "image/png" }
        val video = backend.addAppointment(serviceType = "remote")
        val controller = Robolectric.buildActivity(DoctorMainActivity::class.java).setup()
        val main = controller.get()

        await { main.findViewById<TextView>(R.id.doctor_name).text == "Dr. Ana Ribeiro" }
        val photo = main.findViewById<ImageView>(R.id.profile_picture)
        await { ShadowSystemClock.advanceBy(Duration.ofMillis(250)); (photo.drawable as? RoundedDrawable)?.sourceBitmap?.width == 3 } // Picasso batches its results
        await { backend.devices.any { it.doctorId == backend.doctor.id && it.platform == "android" } }
        // The remote request added before launch has to open the video request screen, carrying
        // the same appointment.
        nextStarted(main).let { assertEquals(VideoAppointmentNotificationActivity::class.java.name, it.target()); assertEquals(video.id, it.appointmentId()) }

        val home = backend.addAppointment(serviceType = "on_site")
        // Pausing and resuming makes the screen look again, which is how the newly added on-site
        // request is picked up.
        controller.pause().resume()
        nextStarted(main).let { assertEquals(HomeAppointmentNotificationActivity::class.java.name, it.target()); assertEquals(home.id, it.appointmentId()) }

        main.findViewById<TextView>(R.id.my_info).performClick()
        assertEquals(ProfileActivity::class.java.name, nextStarted(main).target())
        main.findViewById<TextView>(R.id.about).performClick()
        assertEquals(AboutActivity::class.java.name, nextStarted(main).target())
        main.findViewById<TextView>(R.id.logout_button).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(main).target())
        // Logging out must remove the token key from the app's preferences file, which is named
        // after the package.
        assertFalse(context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).contains(SharedPreferencesManager.DOCTOR_TOKEN))
        assertEquals(0, MixpanelAPI.getInstance(context, DataModule.MIXPANEL_TOKEN).superProperties.length())
    }

    @Test
    fun queuedNotificationsOpenTheirListWhenNoRequestIsActive() {
        val queued = listOf(backend.addAppointment(), backend.addAppointment(serviceType = "remote"))
        // Both appointments are set to the declined status, so neither one counts as an active
        // request when the screen opens.
        backend.locked { queued.forEach { it.statusCode = AppointmentStatus.DECLINED.code } }
        // The table is filled through its own Room instance, with main-thread queries allowed
        // because the test runs there, and the instance is closed before the app opens the same
        // file.
        Room.databaseBuilder(context, KnokDatabase::class.java, "knok_doctors.db").allowMainThreadQueries().build().apply {
            queued.forEach { a -> appointmentNotificationDAO().insert(AppointmentNotification().also { it.appointmentId = a.id }) }
            close()
        }

        val next = nextStarted(Robolectric.buildActivity(DoctorMainActivity::class.java).setup().get())
        assertEquals(MultipleNotificationsActivity::class.java.name, next.target())
        // The ids must come through in the order they were inserted.
        assertEquals(queued.map { it.id }, next.getIntegerArrayListExtra(context.getString(R.string.appointments_ids_key)))
    }
}
