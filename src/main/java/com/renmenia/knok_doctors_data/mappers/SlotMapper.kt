/*
 * Builds a domain Slot from the one SlotResponse the mapper holds. It copies the plain fields and
 * turns both time strings into date-times.
 */
package com.renmenia.knok_doctors_data.mappers

import com.renmenia.knok_doctors_data.models.SlotResponse
import com.renmenia.knok_doctors_domain.models.Slot
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat

class SlotMapper(private val slotResponse: SlotResponse) {

    fun transform(): Slot {
        val slot = Slot()

        slot.id = slotResponse.id
        slot.appointmentTypes = slotResponse.appointmentTypes
        slot.lat = slotResponse.lat
        slot.lng = slotResponse.lng
        slot.distance = slotResponse.distance

        // The parser accepts an ISO-8601 string with or without an offset, and a string that is
        // not ISO-8601 throws. withZone keeps the same instant but shows it in the device's
        // default zone, so 10:00Z becomes 12:00 under a UTC+2 default.
        val startDateTime = DateTime.parse(slotResponse.startTime, ISODateTimeFormat.dateTimeParser())
        slot.startTime = startDateTime.withZone(DateTimeZone.getDefault())

        val endDateTime = DateTime.parse(slotResponse.endTime, ISODateTimeFormat.dateTimeParser())
        slot.endTime = endDateTime.withZone(DateTimeZone.getDefault())

        return slot
    }
}
