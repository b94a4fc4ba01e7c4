/*
 * Converts a remote SexResponse into the domain Sex by copying its id and name unchanged.
 */
package com.renmenia.knok_doctors_data.mappers

import com.renmenia.knok_doctors_data.models.SexResponse
import com.renmenia.knok_doctors_domain.models.Sex

object SexMapper {

    fun fromRemote(sexResponse: SexResponse): Sex {
        return Sex(sexResponse.id, sexResponse.name)
    }
}
