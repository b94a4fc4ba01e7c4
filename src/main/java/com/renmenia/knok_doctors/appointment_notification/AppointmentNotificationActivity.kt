/*
 * Drives an appointment screen from two sources: one Appointment read from the intent and the
 * LiveData of one view model. onCreate binds the layout, asks the subclass for its view model,
 * fills in the patient fields and wires up accept, decline and finish. Every state that comes back
 * first toggles the progress overlay and then goes to onStateChanged, which subclasses extend.
 * Button visibility depends only on mAppointment.statusCode, and in this class setStatus is the
 * only code that changes it and redraws the buttons.
 */
package com.renmenia.knok_doctors.appointment_notification

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.DoctorMainActivity
import com.renmenia.knok_doctors.ProgressView
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.appointment_notification.AppointmentNotificationViewModel.AppointmentNotificationViewState
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors.getPatientInfoString
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors_domain.models.Appointment
import dagger.android.AndroidInjection
import java.util.Locale

/**
 * An appointment request opened from the main screen with the "appointment" extra. The buttons
 * follow the status: accept or decline a request, start an accepted one, finish a started one.
 */
abstract class AppointmentNotificationActivity : BaseActivity(), ProgressView {

    /**
     * Each view is looked up lazily on first access, so none may be read before setContentView in
     * onCreate. Subclasses use the protected ones only after their call to super.onCreate.
     */
    protected val mAppointmentIconImageView: ImageView by bindView(R.id.appointment_type_icon)
    protected val mAppointmentTypeTextView: TextView by bindView(R.id.appointment_type_tv)
    protected val mAddressTextView: TextView by bindView(R.id.address_textView)
    protected val mStartButton: Button by bindView(R.id.start_button)
    protected val mPanicButton: Button by bindView(R.id.panic_button)
    private val mPatientNameTextView: TextView by bindView(R.id.patient_name_textView)
    private val mPatientInfoTextView: TextView by bindView(R.id.patient_info_textView)
    private val mDateTextView: TextView by bindView(R.id.date_textView)
    private val mTimeTextView: TextView by bindView(R.id.time_textView)
    private val mSymptomsTextView: TextView by bindView(R.id.symptoms_textView)
    private val mAcceptButton: Button by bindView(R.id.accept_button)
    private val mDeclineButton: Button by bindView(R.id.decline_button)
    private val mFinishButton: Button by bindView(R.id.finish_button)
    private val mProgressContainer: View by bindView(R.id.progress_container)
    private val mContentContainer: View by bindView(R.id.content_container)

    /**
     * Set in onCreate from the intent; reading it earlier throws. Its statusCode is the screen's
     * record of progress and changes only locally, through setStatus.
     */
    protected lateinit var mAppointment: Appointment
    private lateinit var viewModel: AppointmentNotificationViewModel

    protected abstract fun createViewModel(): AppointmentNotificationViewModel

    /** The summary screen that a finished appointment opens. */
    protected abstract val finishActivityClass: Class<out BaseActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before createViewModel, because it fills the concrete subclass's
        // viewModelFactory.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment_notification)
        viewModel = createViewModel()
        // The cast throws if the activity starts without an Appointment under "appointment". After
        // a rotation the appointment is read again from the intent, so it carries its original
        // status.
        mAppointment = intent.getSerializableExtra("appointment") as Appointment

        mPatientNameTextView.text = mAppointment.patient?.name
        mPatientInfoTextView.text = getPatientInfoString(this, mAppointment)
        // A null start time or null symptoms leaves the field empty instead of failing.
        mDateTextView.text = mAppointment.startTime?.toString("EEE, dd MMMM", Locale.getDefault())
        mTimeTextView.text = mAppointment.startTime?.toString("HH:mm")
        mSymptomsTextView.text = mAppointment.symptoms?.joinToString(" ")
        showActions()

        mAcceptButton.setOnClickListener { viewModel.accept(mAppointment) }
        mDeclineButton.setOnClickListener { viewModel.decline(mAppointment) }
        mFinishButton.setOnClickListener { viewModel.finish(mAppointment) }
        // LoadingState shows the overlay and every other state hides it, before onStateChanged
        // reacts. The view model survives a rotation, so the recreated screen's observer receives
        // the last state again, and setStatus re-applies an accepted or started status.
        viewModel.state.observe(this, Observer { state ->
            if (state is AppointmentNotificationViewState.LoadingState) showProgress() else hideProgress()
            onStateChanged(state)
        })
    }

    /**
     * The base handles the shared outcomes. LoadingState, VideoSessionState and PanicSentState do
     * nothing here and are left to subclasses, which call super first.
     */
    protected open fun onStateChanged(state: AppointmentNotificationViewState) {
        when (state) {
            is AppointmentNotificationViewState.AcceptedState -> setStatus(Constants.AppointmentStatus.PREPARING)
            is AppointmentNotificationViewState.StartedState -> setStatus(Constants.AppointmentStatus.STARTED)
            is AppointmentNotificationViewState.DeclinedState -> startActivity(
                Intent(this, DoctorMainActivity::class.java).apply {
                    // CLEAR_TASK together with NEW_TASK empties the current task before the main
                    // screen opens, so Back cannot return to the declined request.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
            )
            is AppointmentNotificationViewState.FinishedState -> {
                // The summary screen receives the appointment with its current local status, and
                // this screen closes so it is not left behind it.
                startActivity(Intent(this, finishActivityClass).putExtra("appointment", mAppointment))
                finish()
            }
            is AppointmentNotificationViewState.ErrorState -> showMessage(state.message)
        }
    }

    /**
     * For example, AcceptedState calls setStatus(PREPARING): accept and decline hide, start shows
     * and finish stays hidden. Only the in-memory copy changes.
     */
    protected fun setStatus(status: Constants.AppointmentStatus) {
        mAppointment.statusCode = status.code
        showActions()
    }

    /**
     * Any status other than requested, preparing or started hides all four buttons. Decline copies
     * accept's visibility, so the two always appear together.
     */
    protected open fun showActions() {
        val status = mAppointment.statusCode
        mAcceptButton.visibility = visibleWhen(status == Constants.AppointmentStatus.REQUESTED.code)
        mDeclineButton.visibility = mAcceptButton.visibility
        mStartButton.visibility = visibleWhen(status == Constants.AppointmentStatus.PREPARING.code)
        mFinishButton.visibility = visibleWhen(status == Constants.AppointmentStatus.STARTED.code)
    }

    /**
     * GONE also removes the view from layout, so hidden buttons take no space.
     */
    protected fun visibleWhen(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    override fun showMessage(message: String) {
        displayToast(message)
    }

    override fun showProgress() {
        mProgressContainer.visibility = View.VISIBLE
        mContentContainer.visibility = View.GONE
    }

    override fun hideProgress() {
        mProgressContainer.visibility = View.GONE
        mContentContainer.visibility = View.VISIBLE
    }
}
