/*
 * Fetches the list of slots from the slot repository as a Single, passing the string parameter
 * through unchanged.
 */
package com.renmenia.knok_doctors_domain.use_cases

import com.renmenia.knok_doctors_domain.models.Slot
import com.renmenia.knok_doctors_domain.repositories.SlotRepository
import io.reactivex.Single

class GetAllSlotsUseCase(
    private val slotRepository: SlotRepository
) : UseCase<String, List<Slot>> {
    override fun execute(params: String): Single<List<Slot>> {
        return slotRepository.getAll(params)
    }
}
