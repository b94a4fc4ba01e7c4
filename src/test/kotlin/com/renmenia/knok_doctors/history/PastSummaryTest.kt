/*
 * Opens the past-appointment summary on an appointment that has a note. It checks the patient
 * details, the note with its edit button, and the attached file list, which loads asynchronously.
 * The note editor is started for result, and its returned text replaces the shown note and seeds
 * the next edit. Picking a file uploads it to the backend's appointment. A second test cuts the
 * backend before launch and expects the file spinner hidden and the list shown after the error
 * toast.
 */
package com.renmenia.knok_doctors.history

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.notes.EditNotesActivity
import com.renmenia.knok_doctors.schedule.appointment
import com.renmenia.knok_doctors.schedule.fileNames
import com.renmenia.knok_doctors.schedule.pickFile
import com.renmenia.knok_doctors_domain.models.Appointment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PastSummaryTest : AppTest() {

    @Test
    fun showsTheVisitItsNotesAndFilesAndUploadsOne() {
        signIn()
        // The first backend appointment carrying a note is used, so the notes section is filled.
        val visit = backend.appointments.first { it.note != null }
        val activity = launch<PastAppointmentSummaryActivity>(Intent(context, PastAppointmentSummaryActivity::class.java)
            .putExtra("appointment_details", appointment(visit.id)))
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

        assertEquals(listOf("Pedro Almeida", "+351 965 000 321", "Home visit", "Rua do Ouro 45, Lisboa", "09:00", "Dizziness Nausea"),
            listOf(R.id.patient_name_textView, R.id.phone_number_textView, R.id.service_type_textView, R.id.address_textView,
                R.id.time_textView, R.id.symptoms_textView).map(::text))
        // An existing note labels the button Edit notes.
        assertEquals(visit.note!!.content to "Edit notes", text(R.id.notes_textView) to text(R.id.notes_button))
        await { fileNames(activity) == listOf("blood_test.pdf") }

        // notes: the editor opens for result on this appointment, and its text comes back
        activity.findViewById<View>(R.id.notes_button).performClick()
        val editor = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(EditNotesActivity::class.java.name to visit.id,
            editor.component?.className to (editor.getSerializableExtra("appointment") as Appointment).id)
        // The editor's result is delivered by hand, with the text under the notes key.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, Intent().putExtra("notes", "Recovered well."))
        assertEquals("Recovered well.", text(R.id.notes_textView))
        // editing again starts from the new text
        activity.findViewById<View>(R.id.notes_button).performClick()
        assertEquals("Recovered well.", (shadowOf(activity).nextStartedActivityForResult.intent
            .getSerializableExtra("appointment") as Appointment).noteContent)

        pickFile(activity, null) // brings back no file: ignored
        pickFile(activity, "ecg_trace.pdf", "%PDF-1.4 ecg".toByteArray())
        await { fileNames(activity) == listOf("blood_test.pdf", "ecg_trace.pdf") }
        // The upload lands on the same backend appointment, after the existing file.
        assertEquals(listOf("blood_test.pdf", "ecg_trace.pdf"), visit.files.map { it.fileName })
    }

    @Test
    fun aFailedFileFetchStopsTheSpinner() {
        signIn()
        // The appointment is fetched before the backend goes offline, so only the screen's own
        // requests fail.
        val details = appointment(backend.appointments.first { it.note != null }.id)
        backend.shutdown() // offline from here
        val activity = launch<PastAppointmentSummaryActivity>(Intent(context, PastAppointmentSummaryActivity::class.java)
            .putExtra("appointment_details", details))

        // Any toast signals that the file fetch failed.
        await { ShadowToast.getTextOfLatestToast() != null }
        // After the failure the spinner is hidden and the list stays visible.
        assertEquals(View.GONE to View.VISIBLE,
            activity.findViewById<View>(R.id.files_progressBar).visibility to activity.findViewById<View>(R.id.files_recyclerView).visibility)
    }
}
