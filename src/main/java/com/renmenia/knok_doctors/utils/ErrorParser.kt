package com.renmenia.knok_doctors.utils

import android.content.Context
import com.google.gson.Gson
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors_data.models.ErrorResponse
import com.renmenia.knok_doctors_domain.Analytics
import java.io.IOException
import retrofit2.HttpException

/**
 * Turns a failure into the message shown to the doctor, and reports it as a customer-facing error.
 */
class ErrorParser(private val context: Context, private val analytics: Analytics) {

    fun getMessage(throwable: Throwable): String {
        val httpException = throwable as? HttpException
        // The server's own message when its error body can be read; otherwise a fixed text.
        val serverMessage = try {
            Gson().fromJson(httpException?.response()?.errorBody()?.string(), ErrorResponse::class.java)
                ?.error?.message?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
        val message = serverMessage ?: context.getString(
            if (throwable is IOException) R.string.error_no_connection else R.string.error_generic
        )
        analytics.triggerCustomerFacingErrorEvent(httpException?.code(), throwable.javaClass.simpleName, message)
        return message
    }
}
