/*
 * Checks the history tab. It opens on today's past appointments and switches lists when another
 * calendar day is selected. Tapping a card opens the past-appointment summary with that card's
 * Appointment passed as the appointment_details extra.
 */
package com.renmenia.knok_doctors.history

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.schedule.mainScreen
import com.renmenia.knok_doctors.schedule.shown
import com.renmenia.knok_doctors_domain.models.Appointment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.LocalDate

class HistoryTest : AppTest() {

    @Test
    fun theSelectedDaysPastAppointmentsOpenTheirSummary() {
        signIn()
        val activity = mainScreen()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.historyFragment
        // The card list is taken only once it exists and is shown, since the tab loads after the
        // navigation switch.
        val cards = await { activity.findViewById<RecyclerView?>(R.id.appointment_cards_rv)?.takeIf { it.isShown } }
        // Today's list holds a single canceled visit at 14:00.
        await { shown(cards) == listOf("14:00 Pedro Almeida Canceled") }

        // Selecting yesterday loads two finished visits in time order.
        activity.findViewById<MaterialCalendarView>(R.id.calendar_view).onDateClicked(CalendarDay.from(LocalDate.now().minusDays(1)), true)
        await { shown(cards) == listOf("09:00 Pedro Almeida Finished", "14:00 Maria Costa Finished") }
        // The second card is tapped, so the summary must carry that card's patient.
        cards.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val opened = nextStarted(activity)
        assertEquals(PastAppointmentSummaryActivity::class.java.name, opened.component?.className)
        val summary = opened.getSerializableExtra("appointment_details") as Appointment
        // The status reads as lowercase finished in the appointment's string form.
        assertEquals("Maria Costa finished", "${summary.patient?.name} ${summary.status}")
    }
}
