@file:JvmName("PatientAgeKt")

package com.renmenia.knok_doctors

import android.content.Context

import com.renmenia.knok_doctors_domain.models.Appointment

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

fun getPatientInfoString(context: Context, appointment: Appointment): String {
  val patient = appointment.patient
  val age = PatientAge.getPersonalAppointmentPatientAge(patient?.birthdate, LocalDate.now(
      DateTimeZone.getDefault()))
  // This is empty when the birthdate is unknown, so the filter below drops it.
  val dateOfBirthAsString = getString(context, age?.stringId, age?.ageValue)
  // This is null when sex is unknown, so it is dropped like the missing age.
  val sex = patient?.sex?.name?.toLowerCase()?.let { "${context.getString(R.string.sex)} $it" }
  return when {
    appointment.personal -> {
      listOf(context.getString(R.string.for_me), dateOfBirthAsString, sex).filterNot {
        it.isNullOrEmpty()
      }.joinToString(", ")
    }
    isAppointmentForRegisteredPatient(appointment) -> {
      listOf(context.getString(R.string.for_others_text), dateOfBirthAsString, sex).filterNot {
        it.isNullOrEmpty()
      }.joinToString(", ")
    }
    else ->  listOf(context.getString(R.string.for_others_text), appointment.age?.toString(),
        appointment.gender).filterNot {
      it.isNullOrEmpty()
    }.joinToString(", ")
  }
}

/**
 * True when the appointment has no age and no gender of its own, so the age and sex come from
 * appointment.patient.
 */
fun isAppointmentForRegisteredPatient(appointment: Appointment) =
    appointment.age == null && appointment.gender == null

private fun getString(context: Context, stringId: Int?, argument: Int?): String {
  return if (stringId != null && argument != null) {
    context.getString(stringId, argument)
  } else {
    ""
  }
}
