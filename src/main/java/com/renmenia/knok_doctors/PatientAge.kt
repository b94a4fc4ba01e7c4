package com.renmenia.knok_doctors

import org.joda.time.LocalDate
import org.joda.time.Period
import org.joda.time.PeriodType

object PatientAge {
  fun getPersonalAppointmentPatientAge(patientBirthDate: LocalDate?,
      dateOfOToday: LocalDate): PatientAgeData? {
    return if (patientBirthDate != null) {
      // Only the largest non-zero unit is kept: 1 year 3 months gives 1 year, 20 days gives 20
      // days, and the birth day itself gives 0 days.
      val period = Period(patientBirthDate, dateOfOToday, PeriodType.yearMonthDayTime())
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
