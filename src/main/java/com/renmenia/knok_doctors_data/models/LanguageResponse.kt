/*
 * Gson model of one language entry: its string id and name.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose

data class LanguageResponse(
    @Expose
    var id: String,

    @Expose
    var name: String
)
