/*
 * Returns the files attached to one appointment as a Single list, leaving the whole lookup for the
 * given id to the appointment repository.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.models.AppointmentFile
import com.renmenia.knok_doctors_domain.repositories.AppointmentRepository
import io.reactivex.Single

class GetAppointmentFilesUseCase(
    private val appointmentRepository: AppointmentRepository
) : UseCase<Int, List<AppointmentFile>> {
    override fun execute(params: Int): Single<List<AppointmentFile>> {
        return appointmentRepository.getAppointmentFiles(params)
    }
}
