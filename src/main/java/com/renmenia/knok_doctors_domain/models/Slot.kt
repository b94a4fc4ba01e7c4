/*
 * Domain slot. startTime and endTime are lateinit, so reading either one before it is set throws.
 */
package com.renmenia.knok_doctors_domain.models

import org.joda.time.DateTime

class Slot {
    var id: Int = 0
    var appointmentTypes: List<String> = emptyList()
    var lat: Double? = null
    var lng: Double? = null
    var distance: Double? = null
    lateinit var startTime: DateTime
    lateinit var endTime: DateTime
}
