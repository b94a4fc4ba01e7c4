package com.renmenia.knok_doctors.utils

import java.util.concurrent.atomic.AtomicInteger

/**
 * Ids for notifications that carry no appointment id; negative so they never meet one.
 */
object NotificationIdGenerator {
    private val lastId = AtomicInteger(0)

    val id: Int
        get() = lastId.decrementAndGet()
}
