/*
 * Builds a short comma-separated description of an appointment's patient. PatientAge turns a birth
 * date into one age unit (whole years, else months, else days) paired with that unit's string
 * resource. getPatientInfoString measures that age against today in the default time zone, adds
 * the sex, and picks the label and data source by appointment type.
 */
package com.renmenia.knok_doctors

import android.content.Context

import com.renmenia.knok_doctors_domain.models.Appointment

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.Period
import org.joda.time.PeriodType

object PatientAge {
  fun getPersonalAppointmentPatientAge(patientBirthDate: LocalDate?,
      today: LocalDate): PatientAgeData? {
    return if (patientBirthDate != null) {
      // Born 14 months and 3 days ago gives years=1, months=2, days=3, so the result is (1,
      // years). Born 20 days ago gives (20, days), and born today gives (0, days).
      val period = Period(patientBirthDate, today, PeriodType.yearMonthDayTime())
      when {
        period.years > 0 -> PatientAgeData(period.years, R.string.years)
        period.months > 0 -> PatientAgeData(period.months, R.string.months)
        else -> PatientAgeData(period.days, R.string.days)
      }
    } else {
      null
    }
  }

  data class PatientAgeData(
      val ageValue: Int,
      val stringId: Int
  )
}

fun getPatientInfoString(context: Context, appointment: Appointment): String {
  val patient = appointment.patient
  val age = PatientAge.getPersonalAppointmentPatientAge(patient?.birthdate, LocalDate.now(
      DateTimeZone.getDefault()))
  // This is empty when the birth date is missing, and the filters below drop it.
  val ageAsString = getString(context, age?.stringId, age?.ageValue)
  val sex = patient?.sex?.name?.toLowerCase()?.let { "${context.getString(R.string.sex)} $it" }
  return when {
    // Personal is checked first, so the two later branches apply only to appointments for others.
    appointment.personal -> {
      listOf(context.getString(R.string.for_me), ageAsString, sex).filterNot {
        it.isNullOrEmpty()
      }.joinToString(", ")
    }
    isAppointmentForRegisteredPatient(appointment) -> {
      listOf(context.getString(R.string.for_others_text), ageAsString, sex).filterNot {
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
 * When both appointment-level fields are absent, the details are read from the linked patient
 * record instead.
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
