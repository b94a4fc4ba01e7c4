/*
 * Gson holder for an error body; error keeps a new KnokError when its key is absent.
 */
package com.renmenia.knok_doctors_data.models

import com.google.gson.annotations.Expose

class ErrorResponse {

    @Expose
    var error: KnokError = KnokError()
}
