/*
 * Gson model of an appointment note: its id and optional content.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose
import java.io.Serializable

data class NoteResponse(
    @Expose
    var id: Int,

    @Expose
    var content: String? = null
) : Serializable
