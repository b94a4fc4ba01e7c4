/*
 * Posts a notification that opens the launcher screen when tapped and shows the app name with the
 * given message. sendNotification picks the id (the appointment id, or NotificationIdGenerator.id
 * when there is none), builds the notification through createNotification, makes sure the
 * "requested" channel exists on Oreo and later, and then posts it. Reusing an appointment's id
 * means a later message for the same appointment replaces the earlier one instead of adding a
 * second entry.
 */
package com.renmenia.knok_doctors

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.renmenia.knok_doctors.launcher.LauncherActivity
import com.renmenia.knok_doctors.utils.NotificationIdGenerator

object NotificationsHandler {

  fun sendNotification(appointmentId: Int?, notificationMessage: String,context: Context) {
    val notificationId = generateNotificationID(appointmentId)
    val notification = createNotification(notificationMessage, notificationId, context)
    val notificationManager = context.getSystemService(
        Context.NOTIFICATION_SERVICE) as NotificationManager

    // Since android Oreo notification channel is needed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Creating a channel whose id already exists does not fail, so doing it on every send is
      // allowed.
      val channel = NotificationChannel("requested",
          "Requested Channel",
          NotificationManager.IMPORTANCE_DEFAULT)
      notificationManager.createNotificationChannel(channel)
    }
    notificationManager.notify(notificationId, notification)
  }

  /**
   * Null means the message is not tied to an appointment, so the id comes from
   * NotificationIdGenerator.id instead.
   */
  private fun generateNotificationID(appointmentId: Int?) = appointmentId ?: NotificationIdGenerator.id

  private fun createNotification(notificationMessage: String, notificationId: Int, context: Context): Notification {
    val gotoIntent = Intent(context, LauncherActivity::class.java)
    // If LauncherActivity is already in the task, the activities above it are cleared rather than
    // a new copy being stacked on top.
    gotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    // The notification id is the request code, so each notification has its own one-shot
    // PendingIntent.
    val pendingIntent =
        PendingIntent.getActivity(context, notificationId, gotoIntent, PendingIntent.FLAG_ONE_SHOT)

    // On Oreo and later the channel's sound applies and this builder setting is ignored.
    val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    // This channel id must match the one created in sendNotification.
    val builder = NotificationCompat.Builder(context, "requested")
        .setSmallIcon(R.mipmap.notification_icon)
        .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(notificationMessage)
        .setAutoCancel(true)
        .setSound(alarmSound) // Set the intent that will fire when the user taps the notification
        .setContentIntent(pendingIntent)

    return builder.build()
  }
}
