/*
 * Creates a slot by handing its params unchanged to the slot repository.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.SlotRepository
import io.reactivex.Completable

class CreateSlotUseCase(
    private val slotRepository: SlotRepository
) : CompletableUseCase<CreateSlotUseCase.Params> {

    /**
     * Times are ISO-8601 strings.
     */
    class Params {
        /**
         * The empty defaults let a Params be built before its fields are set, and nothing in this
         * use case checks that they were.
         */
        var appointmentTypes: List<String> = emptyList()
        var startTime: String = ""
        var endTime: String = ""
    }

    override fun execute(params: Params): Completable {
        return slotRepository.create(params)
    }
}
