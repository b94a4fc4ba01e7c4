/*
 * Returns a paged appointment stream by handing the filter settings to the appointment repository
 * unchanged.
 */
package com.renmenia.knok_doctors_domain.use_cases

import androidx.paging.PagedList
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import io.reactivex.Observable

class GetAppointmentsUseCase(
    private val appointmentRepository: AppointmentRepository
) {
    /**
     * Dates default to empty strings and page size to 20; appointmentType has no default, so every
     * caller must supply it.
     */
    data class Params(var startDate: String = "", var endDate: String = "", var perPage: Int = 20, var appointmentType: String)

    fun execute(params: Params): Observable<PagedList<Appointment>> {
        return appointmentRepository.getAppointmentList(params)
    }
}
