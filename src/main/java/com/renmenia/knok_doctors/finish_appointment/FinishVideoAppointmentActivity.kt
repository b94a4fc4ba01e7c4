/*
 * Shows the screen that follows a finished video appointment. It reads the Serializable
 * appointment from the launching intent, shows the patient's name, and asks the view model for the
 * doctor so the photo can load once GetDoctorSuccess arrives. The add-note button hands the same
 * appointment to EditNotesActivity, and the home button restarts LauncherActivity in a new task.
 * Injection must run before super.onCreate, and the layout must be set before any bound view is
 * touched.
 */
package com.renmenia.knok_doctors.finish_appointment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.launcher.LauncherActivity
import com.renmenia.knok_doctors.notes.EditNotesActivity
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors_domain.models.Appointment
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import dagger.android.AndroidInjection
import javax.inject.Inject

class FinishVideoAppointmentActivity: BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<FinishVideoAppointmentViewModel>

    @Inject
    lateinit var viewModel: FinishVideoAppointmentViewModel

    private val mDoctorPhoto: RoundedImageView by bindView(R.id.doctor_photo_iv)
    private val mFinishedDescription: TextView by bindView(R.id.appointment_finished_description)
    private val mAddNoteButton: Button by bindView(R.id.add_note_button)
    private val mGoToHomeScreenButton: Button by bindView(R.id.go_to_home_screen_button)


    override fun onCreate(savedInstanceState: Bundle?) {
        // Dagger fills viewModelFactory here, before super.onCreate, so the factory exists when
        // the view model is requested below.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_appointment_finished)
        // Replaces the injected instance with the one ViewModelProviders keeps for this activity,
        // so it outlives configuration changes; the factory builds it only on first request.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(FinishVideoAppointmentViewModel::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.video_call)
        }

        // Without an appointment extra the task is cleared and the launcher starts over; the rest
        // of onCreate still runs, so the observer and home button are set up anyway.
        if (intent.hasExtra("appointment")){
            populateViews(intent.getSerializableExtra("appointment") as Appointment)
        } else {
            val launcherIntent = Intent(this, LauncherActivity::class.java)
            launcherIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(launcherIntent)

        }

        observeStates()

        // Home is the launcher in a fresh task, which routes a signed-in doctor to the main screen.
        mGoToHomeScreenButton.setOnClickListener {
            startActivity(Intent(this, LauncherActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

    private fun populateViews(appointment: Appointment) {
        // Starts the doctor fetch; its result reaches the observer registered in observeStates.
        viewModel.getDoctor()

        // patient is nullable, so its name is passed to the format string as a nullable argument.
        mFinishedDescription.text = getString(R.string.appointment_with_patient_finished, appointment.patient?.name)

        mAddNoteButton.setOnClickListener{
            val editNotesIntent = Intent(this, EditNotesActivity::class.java)
            editNotesIntent.putExtra("appointment", appointment)
            // Tells EditNotesActivity that it was opened from this screen.
            editNotesIntent.putExtra("from_finished_appointment", true)
            startActivity(editNotesIntent)
        }
    }

    private fun observeStates() {
        // Observes with this activity as lifecycle owner, so updates stop once it is destroyed;
        // only GetDoctorSuccess changes the views, while loading and error states are ignored.
        viewModel.state.observe(this, Observer<FinishVideoAppointmentViewModel.FinishVideoAppointmentViewState>{ state ->
            when(state){
                is FinishVideoAppointmentViewModel.FinishVideoAppointmentViewState.GetDoctorSuccess -> {
                    Picasso.get().load(state.doctor.photoUrl).into(mDoctorPhoto)
                }
            }
        })
    }

    override fun onResume() {
        // Logs a page view each time the screen returns to the foreground, not just on first
        // creation.
        analytics.triggerViewPageEvent(Constants.PageNames.APPOINTMENT_FINISHED.pageName)
        super.onResume()
    }
}
