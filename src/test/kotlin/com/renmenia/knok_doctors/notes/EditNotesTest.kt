/*
 * Checks the note editor. It opens with the appointment's current note and saves the edited text
 * to the backend. It then finishes with RESULT_OK, the text under the notes key and a success
 * toast. Opened from the finish-appointment screen, it instead restarts the launcher in a cleared
 * task. When the backend refuses the save, its message is toasted and the editor stays open with
 * its content shown.
 */
package com.renmenia.knok_doctors.notes

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.launcher.LauncherActivity
import com.renmenia.knok_doctors.schedule.appointment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class EditNotesTest : AppTest() {

    /**
     * Signs in on first use, then picks the first backend appointment with a note; later reads
     * reuse the same visit.
     */
    private val visit by lazy { signIn(); backend.appointments.first { it.note != null } }

    @Test
    fun savesTheNoteAndReturnsItsText() {
        val activity = editor()
        val notes = activity.findViewById<EditText>(R.id.notes_et)
        assertEquals(visit.note!!.content, notes.text.toString())

        // The text holds an ampersand and a semicolon, which must reach the backend unchanged.
        save(activity, "Rehydrated & resting; review in 2 days.")
        await { activity.isFinishing }
        assertEquals("Rehydrated & resting; review in 2 days.", visit.note!!.content)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Rehydrated & resting; review in 2 days.", shadowOf(activity).resultIntent.getStringExtra("notes"))
        assertEquals(context.getString(R.string.edit_note_updated_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fromTheFinishScreenItGoesBackToTheLauncher() {
        val activity = editor(Intent().putExtra("from_finished_appointment", true))

        save(activity, "Stable.")
        val next = nextStarted(activity)
        assertEquals(LauncherActivity::class.java.name, next.component?.className)
        // Both flags must be set, so the launcher starts in a fresh, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            next.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertEquals("Stable.", visit.note!!.content)
    }

    @Test
    fun aRefusedSaveShowsTheServersMessageAndStays() {
        val activity = editor()
        // Removing the appointment after the editor has opened makes the save fail with a
        // not-found message.
        backend.appointments.remove(visit)

        save(activity, "Stable.")
        await { ShadowToast.getTextOfLatestToast() == "Appointment ${visit.id} not found" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.content_container).visibility)
        assertFalse(activity.isFinishing)
    }

    /**
     * The caller's extras are copied into a new intent aimed at the editor, with the appointment
     * added.
     */
    private fun editor(extras: Intent = Intent()) = launch<EditNotesActivity>(Intent(extras)
        .setClass(context, EditNotesActivity::class.java).putExtra("appointment", appointment(visit.id)))

    private fun save(activity: Activity, text: String) {
        activity.findViewById<EditText>(R.id.notes_et).setText(text)
        activity.findViewById<View>(R.id.save_notes_button).performClick()
    }
}
