/*
 * Gson model of a sex option: a numeric id and a name.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose
import java.io.Serializable

data class SexResponse(
    @Expose
    var id: Int,

    @Expose
    var name: String
) : Serializable
