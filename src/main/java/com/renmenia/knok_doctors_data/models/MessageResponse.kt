/*
 * Gson model of a reply that carries only an optional message.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose

data class MessageResponse(
    @Expose
    var message: String? = null
)
