/*
 * Checks how a patient's age and summary line are built. The age keeps only its largest non-zero
 * unit and is null without a birthdate. The summary uses the registered patient's data when
 * present and the appointment's own age and gender otherwise. Parts that are unknown are dropped.
 */
package com.renmenia.knok_doctors

import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.models.Patient
import com.renmenia.knok_doctors_domain.models.Sex
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PatientInfoTest {

    @Test
    fun ageKeepsOnlyTheLargestUnit() {
        val today = LocalDate(2026, 12, 17)
        fun age(birthdate: LocalDate?) = PatientAge.getPersonalAppointmentPatientAge(birthdate, today)

        // A birthdate 1 year, 3 months and 16 days back gives 1 year. 2 months and 7 days back
        // gives 2 months. 20 days back gives days, and the same day gives 0 days.
        assertEquals(PatientAge.PatientAgeData(1, R.string.years), age(LocalDate(2025, 9, 1)))
        assertEquals(PatientAge.PatientAgeData(2, R.string.months), age(LocalDate(2026, 10, 10)))
        assertEquals(PatientAge.PatientAgeData(20, R.string.days), age(LocalDate(2026, 11, 27)))
        assertEquals(PatientAge.PatientAgeData(0, R.string.days), age(today))
        assertNull(age(null))
    }

    @Test
    fun infoComesFromThePatientOrFromTheAppointment() {
        val context = RuntimeEnvironment.getApplication()
        val patient = Patient("Ana", LocalDate.now().minusYears(40), Sex(2, "Female"))
        fun appointment(personal: Boolean, patient: Patient?, age: Int? = null, gender: String? = null) =
            Appointment(1, 1, personal, "on_site", 0.0, patient = patient, age = age, gender = gender)

        // The personal flag alone picks between the two opening phrases. The age and sex that
        // follow come from the patient.
        assertEquals("For me, 40 years, Sex female", getPatientInfoString(context, appointment(true, patient)))
        assertEquals("For someone else, 40 years, Sex female", getPatientInfoString(context, appointment(false, patient)))
        // someone not registered: the age and gender the appointment carries
        assertEquals("For someone else, 7, male", getPatientInfoString(context, appointment(false, null, 7, "male")))
        // what is unknown is left out
        assertEquals("For me", getPatientInfoString(context, appointment(true, Patient("Rui"))))
    }
}
