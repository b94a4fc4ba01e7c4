/*
 * Room access to the queued appointment ids: read all of them, add one, or remove one by id.
 */
package com.renmenia.knok_doctors_data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renmenia.knok_doctors_data.db.entities.AppointmentNotification

@Dao
interface AppointmentNotificationDAO {
    @Query("SELECT * FROM AppointmentNotification")
    fun getAll(): List<AppointmentNotification>

    /**
     * REPLACE overwrites a row whose id is already queued, so each id is stored at most once.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(appointmentNotification: AppointmentNotification)

    @Query("DELETE FROM AppointmentNotification WHERE appointmentId = :id")
    fun delete(id: Int)
}
