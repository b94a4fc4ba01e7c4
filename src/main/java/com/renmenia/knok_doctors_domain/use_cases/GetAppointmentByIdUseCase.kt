/*
 * Loads one appointment by its id as an Rx Single straight from the repository; any error or
 * threading comes from that Single.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import io.reactivex.Single

class GetAppointmentByIdUseCase(
    private val appointmentRepository: AppointmentRepository
) : UseCase<Int, Appointment> {
    override fun execute(params: Int): Single<Appointment> {
        return appointmentRepository.get(params)
    }
}
