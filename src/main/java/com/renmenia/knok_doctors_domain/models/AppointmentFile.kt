/*
 * Plain data holder for one appointment file's name, time and URL.
 */
package com.renmenia.knok_doctors_domain.models

import org.joda.time.DateTime

data class AppointmentFile(
    var fileName: String,
    var createdAt: DateTime,
    var fileUrl: String,
    var fileType: String
)
