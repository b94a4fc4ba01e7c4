/*
 * Copies an appointment response into the domain Appointment, converting the amount, times,
 * patient and note. Missing optional parts become null rather than failing.
 */
package com.renmenia.knok_doctors_data.mappers

import com.renmenia.knok_doctors_data.models.AppointmentResponse
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.models.Patient
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.format.ISODateTimeFormat

object AppointmentMapper {

    /**
     * Times keep their instant and are shown in the given zone.
     */
    fun mapFromRemote(response: AppointmentResponse, zone: DateTimeZone): Appointment {
        // The amount takes amountFloat first, then the text amount read as a number, then 0.0:
        // null with "12.5" gives 12.5, and null with "n/a" gives 0.0. Birthdate is parsed as a
        // plain ISO date. With no note, both noteId and noteContent are null.
        return Appointment(
            id = response.id,
            doctorId = response.doctorId,
            personal = response.personal,
            serviceType = response.serviceType,
            amount = response.amountFloat ?: response.amount.toDoubleOrNull() ?: 0.0,
            lat = response.lat,
            lng = response.lng,
            startTime = response.startTime?.let { parse(it, zone) },
            endTime = response.endTime?.let { parse(it, zone) },
            symptoms = response.symptoms,
            address = response.address,
            gender = response.gender,
            age = response.age,
            status = response.status,
            requestType = response.requestType,
            addressDetails = response.addressDetails,
            patientId = response.patientId,
            patient = response.patient?.let { patient ->
                Patient(
                    patient.name,
                    patient.birthdate?.let { LocalDate.parse(it) },
                    patient.sex?.let { SexMapper.fromRemote(it) },
                    patient.phoneNumber
                )
            },
            noteContent = response.note?.content,
            noteId = response.note?.id,
            statusCode = response.statusCode
        )
    }

    /**
     * The ISO parser accepts an offset written in the text. withZone keeps that instant and
     * changes only the zone it is shown in, so 10:00Z in a UTC+2 zone reads 12:00.
     */
    private fun parse(time: String, zone: DateTimeZone): DateTime =
        DateTime.parse(time, ISODateTimeFormat.dateTimeParser()).withZone(zone)
}
