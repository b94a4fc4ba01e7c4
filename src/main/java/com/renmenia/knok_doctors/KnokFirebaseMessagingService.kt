package com.renmenia.knok_doctors

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renmenia.knok_doctors_domain.use_cases.GetAppointmentUseCase
import com.renmenia.knok_doctors_domain.use_cases.SaveAppointmentNotificationUseCase
import dagger.android.AndroidInjection
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

/**
 * An appointment push message carries "appointment_id": the id is queued for the main screen and
 * the doctor is notified with the patient's name.
 */
class KnokFirebaseMessagingService : FirebaseMessagingService() {

    @Inject
    lateinit var saveAppointmentNotificationUseCase: SaveAppointmentNotificationUseCase

    @Inject
    lateinit var getAppointmentUseCase: GetAppointmentUseCase

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
    }

    /**
     * Messages arrive on a background thread, so the database and the request run right here.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val appointmentId = remoteMessage.data["appointment_id"]?.toIntOrNull() ?: return
        saveAppointmentNotificationUseCase.execute(appointmentId)
        val appointment = runBlocking { getAppointmentUseCase.execute(appointmentId) }
        NotificationsHandler.sendNotification(
            appointmentId,
            getString(R.string.new_appointment_notification, appointment.patient?.name),
            this
        )
    }
}
