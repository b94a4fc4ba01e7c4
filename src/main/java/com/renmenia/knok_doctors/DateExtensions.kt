/*
 * Adds Joda-Time extension properties that turn a date or date-time into display strings, with
 * month and weekday names in the default locale and first letter upper-cased.
 */
package com.renmenia.knok_doctors

import java.util.Locale

import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

val LocalDate.month get() = toString("MMMM").capitalize()
/**
 * Pads to two digits, so day 5 gives "05".
 */
val LocalDate.dayOfMonthAsString get() = toString("dd").capitalize()
val LocalDate.shortenedDayOfTheWeek get() = toString("EEE").capitalize()
val LocalDateTime.fullDayOfTheWeek get() = toString("EEEE", Locale.getDefault()).capitalize()
val LocalDateTime.dayOfMonthAsString get() = toString("dd").capitalize()
val LocalDateTime.month get() = toString("MMMM", Locale.getDefault()).capitalize()
/**
 * Uses a 24-hour clock, so 2:07 PM gives "14:07".
 */
val LocalDateTime.hoursAndMinutes: String get() = toString("HH:mm")
