/*
 * A foreground service that posts one ongoing, low-importance notification whose tap reopens
 * VideoActivity with the extras the service was started with. Each start rebuilds the intent and
 * notification and posts them under the same id, so repeated starts replace the notification
 * rather than stacking it. Destroying the service removes it.
 */
package com.renmenia.knok_doctors.video

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.renmenia.knok_doctors.R

/**
 * Runs while the call screen is stopped: an ongoing notification that brings the doctor back to
 * the call with the same token, session and appointment.
 */
class VideoConsultationService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no extras there is nothing to resume, so the method returns before going
        // foreground; SINGLE_TOP delivers the intent to a VideoActivity already on top instead of
        // creating a second one.
        val callIntent = Intent(this, VideoActivity::class.java)
            .putExtras(intent?.extras ?: return START_NOT_STICKY)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; creating one again with the same id does not add a
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.video_call), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // UPDATE_CURRENT writes the newest extras into an existing pending intent, and IMMUTABLE
        // stops other apps from altering it.
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.notification_icon)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.video_consultation_in_progress))
            .setOngoing(true)
            .setContentIntent(
                PendingIntent.getActivity(this, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // The system will not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopForeground(true)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "video_consultation"
        private const val NOTIFICATION_ID = 1
    }
}
