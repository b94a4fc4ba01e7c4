package com.renmenia.knok_doctors_data.throwables

/**
 * Raised instead of a request when the doctor may not perform the action.
 */
class NotAllowedThrowable : Throwable()
