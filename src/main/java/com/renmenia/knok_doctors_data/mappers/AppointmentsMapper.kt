package com.renmenia.knok_doctors_data.mappers

import com.renmenia.knok_doctors_data.models.AppointmentResponse
import com.renmenia.knok_doctors_domain.models.Appointment
import org.joda.time.DateTimeZone
import retrofit2.Response

object AppointmentsMapper {

    class AppointmentsPage(val appointmentList: List<Appointment>, val totalPages: Int?)

    /**
     * The page count comes from the Total-Pages header; an absent or unreadable header gives null.
     */
    fun fromRemote(response: Response<List<AppointmentResponse>>): AppointmentsPage {
        val appointments = response.body().orEmpty().map {
            AppointmentMapper.mapFromRemote(it, DateTimeZone.getDefault())
        }
        return AppointmentsPage(appointments, response.headers().get("Total-Pages")?.toIntOrNull())
    }
}
