/*
 * Exercises the availability tab of the main screen against the fake backend's slots. It covers
 * listing the day's slots, adding one from the form with its appointment types and times, and
 * deleting one through a confirmation dialog. It checks that incomplete or inverted forms are
 * refused with toasts and that times picked under the ar-rEG locale still make a slot. It also
 * checks that editing controls are hidden when the doctor's profile or stored feature flags turn
 * them off. Each test signs in, waits for the profile because the tab's flags come from it, and
 * then waits for the slot list to fill.
 */
package com.renmenia.knok_doctors.availability

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import backend.localTime
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.schedule.mainScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

class AvailabilityTest : AppTest() {

    @Test
    fun showsTheDaysSlotsAddsOneAndDeletesOne() {
        val (activity, slots) = openAvailability()
        // The backend starts with a single all-day slot.
        assertEquals(listOf("00:00 - 23:59"), hours(slots))

        activity.findViewById<View>(R.id.plus_button).performClick()
        fillForm(activity, home = true, video = true, start = "10:00", end = "12:30")
        await { hours(slots) == listOf("00:00 - 23:59", "10:00 - 12:30") }
        val added = backend.slots.last()
        // With home and video ticked, the slot is sent with the types remote and on_site, in that
        // order.
        assertEquals(listOf("remote", "on_site"), added.appointmentTypes)
        // Start and end are compared as backend local times on today's date, from 10:00 to 12:30.
        assertEquals(localTime(LocalDate.now(), 10) to localTime(LocalDate.now(), 12, 30), added.startTime to added.endTime)

        slots.getChildAt(0).findViewById<View>(R.id.cancel_image_button).performClick()
        // The slot is only removed after the dialog's remove button is pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.remove_button).performClick()
        await { hours(slots) == listOf("10:00 - 12:30") }
        // Deleting the first row removes the seeded slot, leaving only the added one.
        assertEquals(listOf(added.id), backend.slots.map { it.id })
    }

    @Test
    fun aSlotWithoutTypeOrTimesOrEndingBeforeItStartsIsRefused() {
        val activity = openAvailability().first
        activity.findViewById<View>(R.id.tap_to_select_availability).performClick()
        val missing = context.getString(R.string.error_missing_parameters)

        // No appointment type is ticked, so the form is refused locally.
        fillForm(activity, start = "10:00", end = "11:00")
        assertEquals(missing, ShadowToast.getTextOfLatestToast())
        // A type is ticked but both times are empty, which gives the same message.
        fillForm(activity, home = true, start = "", end = "")
        assertEquals(missing, ShadowToast.getTextOfLatestToast())
        // The home type ticked in the previous call stays selected, so only the inverted times
        // cause this error.
        fillForm(activity, start = "11:00", end = "10:00")
        assertEquals(context.getString(R.string.error_start_and_end_time), ShadowToast.getTextOfLatestToast())
        // the form lets equal times through; the server's refusal is shown
        fillForm(activity, start = "10:00", end = "10:00")
        await { ShadowToast.getTextOfLatestToast() == "end_time must be after start_time" }
        // Only the seeded slot remains after all four refusals.
        assertEquals(1, backend.slots.size)
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    fun timesPickedUnderALocaleWithOtherDigitsMakeASlot() {
        val activity = openAvailability().first
        activity.findViewById<View>(R.id.tap_to_select_availability).performClick()
        for ((id, hour) in listOf(R.id.schedule_start_time_et to 9, R.id.schedule_end_time_et to 11)) {
            activity.findViewById<View>(id).performClick()
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hour, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        activity.findViewById<View>(R.id.home_visit_radio).performClick()
        activity.findViewById<View>(R.id.add_worktime_button).performClick()
        // Two slots means the seeded one plus the new one.
        await { backend.slots.size == 2 }
        assertEquals(localTime(LocalDate.now(), 9, 5) to localTime(LocalDate.now(), 11, 5), backend.slots.last().let { it.startTime to it.endTime })
    }

    @Test
    fun featuresThatAreOffAreHidden() {
        // Slot creation is switched off in the doctor's profile, and video is switched off in the
        // locally stored remote flags.
        backend.doctor.createSlotsFeature = false
        context.getSharedPreferences("remote.featureflags", Context.MODE_PRIVATE).edit().putBoolean("appointment_type_video", false).commit()
        val (activity, slots) = openAvailability()

        assertEquals(listOf("00:00 - 23:59"), hours(slots))
        for (id in listOf(R.id.plus_button, R.id.tap_to_select_availability, R.id.video_call_radio))
            assertEquals(View.GONE, activity.findViewById<View>(id).visibility)
        // The seeded slot's delete button is hidden as well.
        assertEquals(View.GONE, slots.getChildAt(0).findViewById<View>(R.id.cancel_image_button).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.home_visit_radio).visibility)
    }

    /** The availability tab, once the doctor's profile (it carries flags) has loaded, and its slot list. */
    private fun openAvailability(): Pair<Activity, LinearLayout> {
        signIn()
        val activity = mainScreen()
        await { activity.findViewById<TextView>(R.id.doctor_name).text.isNotEmpty() }
        // Selecting the bottom navigation item switches to the availability tab.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.availabilityFragment
        // The slot container may not exist until the tab's view is created, hence the nullable
        // lookup and the wait for at least one row.
        return activity to await { activity.findViewById<LinearLayout?>(R.id.slot_container_linear_layout)?.takeIf { it.childCount > 0 } }
    }

    /**
     * Reads each row's hours text in display order.
     */
    private fun hours(slots: LinearLayout) =
        (0 until slots.childCount).map { slots.getChildAt(it).findViewById<TextView>(R.id.hours_textview).text.toString() }

    /** Ticks the given types, types the times and taps Add. */
    private fun fillForm(activity: Activity, home: Boolean = false, video: Boolean = false, start: String, end: String) {
        // Clicking a radio button leaves it checked, so a type ticked in one call is still ticked
        // in later calls on the same activity.
        if (home) activity.findViewById<View>(R.id.home_visit_radio).performClick()
        if (video) activity.findViewById<View>(R.id.video_call_radio).performClick()
        activity.findViewById<EditText>(R.id.schedule_start_time_et).setText(start)
        activity.findViewById<EditText>(R.id.schedule_end_time_et).setText(end)
        activity.findViewById<View>(R.id.add_worktime_button).performClick()
    }
}
