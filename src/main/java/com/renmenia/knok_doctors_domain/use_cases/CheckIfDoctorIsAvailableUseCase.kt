package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.SlotRepository
import io.reactivex.Single
import org.joda.time.DateTime
import org.joda.time.LocalDate

class CheckIfDoctorIsAvailableUseCase(
    private val slotRepository: SlotRepository
) {
    /**
     * True when now falls inside one of today's slots, start inclusive and end exclusive.
     */
    fun execute(): Single<Boolean> {
        return slotRepository.getAll(LocalDate.now().toString()).map { slots ->
            val now = DateTime.now()
            slots.any { !now.isBefore(it.startTime) && now.isBefore(it.endTime) }
        }
    }
}
