/*
 * Gson model of an error's message, empty when none is given.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose

class KnokError {

    @Expose
    var message: String = ""
}
