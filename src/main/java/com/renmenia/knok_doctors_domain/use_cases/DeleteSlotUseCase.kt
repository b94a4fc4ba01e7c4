/*
 * Deletes a slot by its integer id through the slot repository and returns the repository's
 * Completable unchanged.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.repositories.SlotRepository
import io.reactivex.Completable

class DeleteSlotUseCase(
    private val slotRepository: SlotRepository
) : CompletableUseCase<Int> {
    override fun execute(params: Int): Completable {
        return slotRepository.delete(params)
    }
}
