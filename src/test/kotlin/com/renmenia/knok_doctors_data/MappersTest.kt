/*
 * Unit tests for the data-layer mappers, with no Android or server involved. AppointmentMapper
 * converts one fixed response into a given Joda zone, AppointmentsMapper reads the page count from
 * a Retrofit header, and SlotMapper converts slot times into the default zone, which the last test
 * swaps and then restores.
 */
package com.renmenia.knok_doctors_data

import com.renmenia.knok_doctors_data.mappers.AppointmentMapper
import com.renmenia.knok_doctors_data.mappers.AppointmentsMapper
import com.renmenia.knok_doctors_data.mappers.SlotMapper
import com.renmenia.knok_doctors_data.models.AppointmentResponse
import com.renmenia.knok_doctors_data.models.NoteResponse
import com.renmenia.knok_doctors_data.models.PatientResponse
import com.renmenia.knok_doctors_data.models.SexResponse
import com.renmenia.knok_doctors_data.models.SlotResponse
import okhttp3.Headers
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.Response

class MappersTest {

    /**
     * The start is 23:30 UTC, and the end, 00:15 at +01:00, is 23:15 UTC.
     */
    private val response = AppointmentResponse(
        id = 7, doctorId = 1, personal = false, amount = "60.00", serviceType = "on_site", symptoms = listOf("Fever"),
        startTime = "2026-12-17T23:30:00.000Z", endTime = "2026-12-18T00:15:00.000+01:00",
        patient = PatientResponse("Maria", "1990-09-30", SexResponse(2, "Female"), "+351 934"),
        note = NoteResponse(3, "Rest"), statusCode = 4
    )

    @Test
    fun appointmentTimesKeepTheirInstantInTheGivenZone() {
        val lisbon = AppointmentMapper.mapFromRemote(response, DateTimeZone.forID("Europe/Lisbon"))
        val tokyo = AppointmentMapper.mapFromRemote(response, DateTimeZone.forID("Asia/Tokyo"))

        // Lisbon is at UTC+0 in December, so the local time stays 23:30.
        assertEquals("2026-12-17T23:30", lisbon.startTime!!.toString("yyyy-MM-dd'T'HH:mm"))
        // Tokyo is at UTC+9, which gives 08:30 on the next day.
        assertEquals("2026-12-18T08:30", tokyo.startTime!!.toString("yyyy-MM-dd'T'HH:mm"))
        // The two zones show the same instant in different local times.
        assertEquals(lisbon.startTime!!.millis, tokyo.startTime!!.millis)
        assertEquals("2026-12-17T23:15", lisbon.endTime!!.toString("yyyy-MM-dd'T'HH:mm"))
        // the amount falls back to the text one, the patient and note come along
        assertEquals(60.0, lisbon.amount, 0.0)
        assertEquals(LocalDate(1990, 9, 30), lisbon.patient!!.birthdate)
        assertEquals("Female", lisbon.patient!!.sex!!.name)
        assertEquals("Rest", lisbon.noteContent)
        assertEquals(3, lisbon.noteId)
    }

    @Test
    fun pageCountComesFromTheHeader() {
        // The page count is read from the Total-Pages header, here 3.
        val paged = AppointmentsMapper.fromRemote(Response.success(listOf(response), Headers.of("Total-Pages", "3")))
        assertEquals(3, paged.totalPages)
        assertEquals(listOf(7), paged.appointmentList.map { it.id })
        // Without the header, totalPages is null, not a default of 1.
        assertNull(AppointmentsMapper.fromRemote(Response.success(listOf(response))).totalPages)
    }

    @Test
    fun slotTimesMoveToTheDeviceZone() {
        val zone = DateTimeZone.getDefault()
        // DateTimeZone's default is global, so it is restored in finally to keep it from leaking
        // into other tests.
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"))
        try {
            val slot = SlotMapper(SlotResponse(1, listOf("remote"), startTime = "2026-12-17T14:00:00Z", endTime = "2026-12-17T15:30:00+01:00")).transform()
            // 14:00 UTC is 09:00 in New York, which is UTC−5 in December.
            assertEquals("09:00", slot.startTime.toString("HH:mm"))
            // 15:30 at +01:00 is 14:30 UTC, which is 09:30 in New York.
            assertEquals("09:30", slot.endTime.toString("HH:mm"))
        } finally {
            DateTimeZone.setDefault(zone)
        }
    }
}
