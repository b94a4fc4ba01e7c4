/*
 * Follows push messages from arrival to confirmation. Each message is queued in the app's database
 * by appointment id and shown as a system notification. The list screen then confirms the queued
 * requests one at a time. Each confirmation removes that id from the queue, and once the queue is
 * empty the app returns to the main screen.
 */
package com.renmenia.knok_doctors

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import backend.Patient
import com.google.firebase.messaging.RemoteMessage
import com.renmenia.knok_doctors.appointment_notification.MultipleNotificationsActivity
import com.renmenia.knok_doctors.launcher.LauncherActivity
import com.renmenia.knok_doctors_data.db.KnokDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

class PushNotificationTest : AppTest() {

    /**
     * Opens a fresh connection to the same database file on each call and closes it after reading,
     * so every check sees what the app has committed.
     */
    private fun queued(): List<Int> = Room.databaseBuilder(context, KnokDatabase::class.java, "knok_doctors.db")
        .allowMainThreadQueries().build().run { appointmentNotificationDAO().getAll().map { it.appointmentId }.also { close() } }

    @Test
    fun pushesAreQueuedAndNotifiedThenConfirmedOneByOne() {
        signIn()
        val requests = listOf(backend.addAppointment(),
            backend.addAppointment(serviceType = "remote", patient = Patient(backend.nextId(), "Bruno Dias", null, null, null)))
        val service = Robolectric.setupService(KnokFirebaseMessagingService::class.java)
        // Messages are handled off the main thread, where the messaging library delivers them, and
        // the join makes sure both are fully handled before any check.
        thread { requests.forEach { service.onMessageReceived(RemoteMessage(mapOf("appointment_id" to "${it.id}"))) } }.join()

        assertEquals(requests.map { it.id }, queued())
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString(Notification.EXTRA_TEXT) }
        assertEquals(listOf("New appointment request from Rita Fernandes", "New appointment request from Bruno Dias"), shown)
        // each notification opens the app, also after another one was tapped
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.forEach { it.contentIntent.send() }
        // Both pending intents must still lead to the launcher, so sending one must not cancel or
        // overwrite the other.
        assertEquals(List(2) { LauncherActivity::class.java.name }, List(2) { shadowOf(context as Application).nextStartedActivity?.component?.className })

        val ids = ArrayList(requests.map { it.id })
        val list = Robolectric.buildActivity(MultipleNotificationsActivity::class.java,
            Intent(context, MultipleNotificationsActivity::class.java).putIntegerArrayListExtra(context.getString(R.string.appointments_ids_key), ids))
            .setup().get()
        await { list.findViewById<TextView>(R.id.title).text == list.getString(R.string.you_have_appointments, 2) }
        val cards = list.findViewById<RecyclerView>(R.id.notifications_list)
        // Waits for a card whose title passes the test, taps its confirm button and returns that
        // title. run works on the view that await returns, which is never null.
        fun confirm(patient: (String) -> Boolean) = await {
            (0 until cards.childCount).map { cards.getChildAt(it) }.find { patient(it.findViewById<TextView>(R.id.card_title).text.toString()) }
        }.run { findViewById<View>(R.id.confirm_button).performClick(); findViewById<TextView>(R.id.card_title).text.toString() }

        val first = confirm { true } // the top row, then the one that moved up
        await { cards.adapter!!.itemCount == 1 }
        // After one confirmation only the other appointment's id is left in the queue, found by
        // dropping the one whose patient name matches the confirmed title.
        assertEquals(requests.filter { it.patient!!.name != first }.map { it.id }, queued())
        confirm { it != first }
        assertEquals(DoctorMainActivity::class.java.name, nextStarted(list).component?.className)
        assertEquals(emptyList<Int>(), queued())
    }
}
