package com.renmenia.knok_doctors_data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An appointment id queued by a push message until the doctor confirms it.
 */
@Entity
class AppointmentNotification {
    @PrimaryKey
    var appointmentId: Int = 0
}
