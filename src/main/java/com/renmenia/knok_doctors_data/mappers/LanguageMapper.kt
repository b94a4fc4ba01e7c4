/*
 * Maps a language response to a domain Language with the same id and name.
 */
package com.renmenia.knok_doctors_data.mappers

import com.renmenia.knok_doctors_data.models.LanguageResponse
import com.renmenia.knok_doctors_domain.models.Language

object LanguageMapper {
    fun mapFromRemote(languageResponse: LanguageResponse): Language {
        return Language(languageResponse.id, languageResponse.name)
    }
}
