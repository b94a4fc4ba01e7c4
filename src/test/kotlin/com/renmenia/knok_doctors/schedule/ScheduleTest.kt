/*
 * Tests the doctor's main screen against the in-process backend. After signIn, each test seeds or
 * removes backend data and builds DoctorMainActivity through mainScreen(). The tests cover three
 * things: the status panels with the paged appointment cards and the summary a card opens; the
 * status panel leading to availability without leaving LiveData observers behind; and a tap on
 * today's date picking up a status changed on the server. status() reads the two status panels'
 * visibility as a pair, and the backend's lock guards edits made while requests may be in flight.
 */
package com.renmenia.knok_doctors.schedule

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import backend.AppointmentStatus
import backend.localTime
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.DoctorMainActivity
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors_domain.models.Appointment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

class ScheduleTest : AppTest() {

    @Test
    fun todaysStatusAndPagedAppointmentsOpenTheirSummary() {
        signIn()
        // nine more today: with the seed's three, two pages of ten
        repeat(9) { backend.addAppointment(statusCode = AppointmentStatus.CONFIRMED.code, requestType = "scheduled",
            startTime = localTime(LocalDate.now(), 18, it * 5)) }
        val activity = mainScreen()
        val cards = activity.findViewById<RecyclerView>(R.id.appointment_cards_rv)

        // [VISIBLE, GONE] means the available panel shows and the unavailable one is hidden.
        await { status(activity) == listOf(View.VISIBLE, View.GONE) }
        // 12 is three seeded plus nine added visits, which the backend serves in pages of ten and
        // two.
        await { cards.adapter!!.itemCount == 12 }
        assertEquals("10:00 João Silva Confirmed", shown(cards).first())
        cards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = nextStarted(activity)
        assertEquals(ScheduledAppointmentSummaryActivity::class.java.name, opened.component?.className)
        assertEquals("João Silva", (opened.getSerializableExtra("appointment_details") as Appointment).patient?.name)
    }

    @Test
    fun withoutASlotNowTheDoctorIsUnavailableAndTheStatusLeadsToAvailability() {
        signIn()
        // With every slot gone, no slot covers the current time, and the test expects the doctor
        // to show as unavailable.
        backend.slots.clear()
        val activity = mainScreen()

        await { status(activity) == listOf(View.GONE, View.VISIBLE) }
        // The fragment is taken before navigating away so that its view model can still be
        // inspected afterwards.
        val schedule = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as ScheduleFragment
        activity.findViewById<View>(R.id.doctor_status_layout).performClick()
        assertEquals(R.id.availabilityFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id)
        // the schedule's view is gone, and no observer of it is left to pile up with the next one
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false to false, schedule.viewModel.state.hasObservers() to schedule.viewModel.appointmentPagedList.hasObservers())
    }

    @Test
    fun reloadingTheDayShowsAChangedStatus() {
        signIn()
        val activity = mainScreen()
        val cards = activity.findViewById<RecyclerView>(R.id.appointment_cards_rv)
        await { shown(cards).firstOrNull() == "10:00 João Silva Confirmed" }

        // The edit runs inside backend.locked, the same lock every request takes, so it cannot
        // interleave with a request being served.
        backend.locked { appointments.first { it.patient?.name == "João Silva" }.statusCode = AppointmentStatus.CANCELED.code }
        // Tapping today's date with selected = true is expected to reload the day's cards from the
        // server.
        activity.findViewById<MaterialCalendarView>(R.id.calendar_view).onDateClicked(CalendarDay.today(), true)
        await { shown(cards).firstOrNull() == "10:00 João Silva Canceled" }
    }

    /**
     * Returns [available panel, unavailable panel] visibilities, in that order.
     */
    private fun status(activity: DoctorMainActivity) = listOf(R.id.doctor_status_available_layout, R.id.doctor_status_layout)
        .map { activity.findViewById<View>(it).visibility }
}

/** The main screen. */
internal fun mainScreen(): DoctorMainActivity = Robolectric.buildActivity(DoctorMainActivity::class.java).setup().get()

/** The appointment cards on screen, each as "time patient status". */
internal fun shown(cards: RecyclerView) = (0 until cards.adapter!!.itemCount).mapNotNull { cards.findViewHolderForAdapterPosition(it)?.itemView }
    .map { card -> listOf(R.id.hour_tv, R.id.patient_tv, R.id.notes_tv).joinToString(" ") { card.findViewById<TextView>(it).text } }
