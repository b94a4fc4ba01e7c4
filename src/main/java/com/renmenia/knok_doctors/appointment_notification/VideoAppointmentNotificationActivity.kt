/*
 * Adds the video parts to the shared appointment screen. The start button asks the view model for
 * a video session. The VideoSessionState that comes back marks the appointment started and opens
 * the call screen with the session's ids. Its typed view model reference is the same instance the
 * base holds, so start can be called.
 */
package com.renmenia.knok_doctors.appointment_notification

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.appointment_notification.AppointmentNotificationViewModel.AppointmentNotificationViewState
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.finish_appointment.FinishVideoAppointmentActivity
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors.video.VideoActivity
import javax.inject.Inject

/**
 * A video-call request: starting it opens the call, and the doctor comes back here to finish.
 */
class VideoAppointmentNotificationActivity : AppointmentNotificationActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<VideoAppointmentNotificationViewModel>

    /**
     * Assigned in createViewModel during the base onCreate, so it is ready before the start
     * button's listener is set.
     */
    private lateinit var viewModel: VideoAppointmentNotificationViewModel

    override val finishActivityClass = FinishVideoAppointmentActivity::class.java

    override fun createViewModel(): AppointmentNotificationViewModel {
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(VideoAppointmentNotificationViewModel::class.java)
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAppointmentIconImageView.setImageResource(R.drawable.camera_purple)
        mAppointmentTypeTextView.text = getString(R.string.video_call)
        mStartButton.setOnClickListener { viewModel.start(mAppointment) }
    }

    override fun onStateChanged(state: AppointmentNotificationViewState) {
        super.onStateChanged(state)
        when (state) {
            is AppointmentNotificationViewState.VideoSessionState -> {
                // Set before the call opens, so the call screen gets the appointment as started,
                // and the finish button is showing when the doctor comes back.
                setStatus(Constants.AppointmentStatus.STARTED)
                startActivity(Intent(this, VideoActivity::class.java).apply {
                    putExtra("appointment", mAppointment)
                    // The doctor's token and the session id both come from the VideoSession that
                    // start returned.
                    putExtra("video_token", state.videoSession.doctorTokenId)
                    putExtra("session", state.videoSession.sessionId)
                })
            }
        }
    }
}
