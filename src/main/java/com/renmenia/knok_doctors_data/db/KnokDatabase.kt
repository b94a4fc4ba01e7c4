/*
 * Room database at schema version 1 with only the appointment notification table, reached through
 * its single DAO.
 */
package com.renmenia.knok_doctors_data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.renmenia.knok_doctors_data.db.entities.AppointmentNotification

@Database(entities = [AppointmentNotification::class], version = 1, exportSchema = false)
abstract class KnokDatabase : RoomDatabase() {
    abstract fun appointmentNotificationDAO(): AppointmentNotificationDAO
}
