/*
 * Shows the screen seen after a home appointment ends. It reads the Appointment from the launching
 * intent, fills in the patient's name and asks the view model for the doctor. The doctor's photo
 * appears once the view model's state LiveData reports success. If the extra is missing, it opens
 * the launcher in a fresh task instead. Its buttons open the notes editor with the appointment, or
 * go home through the launcher.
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
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.launcher.LauncherActivity
import com.renmenia.knok_doctors.notes.EditNotesActivity
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors_domain.models.Appointment
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import dagger.android.AndroidInjection

import javax.inject.Inject

class FinishHomeAppointmentActivity : BaseActivity() {
    private val mDoctorPhoto: RoundedImageView by bindView(R.id.doctor_photo_iv)
    private val mFinishedDescription: TextView by bindView(R.id.appointment_finished_description)
    private val mAddNoteButton: Button by bindView(R.id.add_note_button)
    private val mGoToHomeScreenButton: Button by bindView(R.id.go_to_home_screen_button)


    @Inject
    lateinit var viewModel: FinishHomeAppointmentViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<FinishHomeAppointmentViewModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that viewModelFactory is already set when it is
        // used a few steps below.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // Replaces the injected viewModel with the instance that ViewModelProviders holds for this
        // activity, built through the factory, so it survives configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(FinishHomeAppointmentViewModel::class.java)

        setContentView(R.layout.activity_home_appointment_finished)

        // Window.statusBarColor exists only from API 21 (Lollipop), so older devices keep the
        // theme's status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.home_appointment)
        }

        // The extra must hold a Serializable Appointment, because the cast below throws on any
        // other type stored under this key.
        if (intent.hasExtra("appointment")) {
            val appointment: Appointment = intent.getSerializableExtra("appointment") as Appointment
            populateViews(appointment)
        } else {
            val intent = Intent(this, LauncherActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, this one
                // included, and leaves the launcher as the task's root.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
        }

        // getDoctor has already set LoadingState by this point, but subscribing here still works:
        // LiveData hands its latest value to a new observer once the activity starts.
        observeStates()

        // Home is the launcher in a fresh task, which routes a signed-in doctor to the main screen.
        mGoToHomeScreenButton.setOnClickListener {
            startActivity(Intent(this, LauncherActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

    private fun populateViews(appointment: Appointment) {
        viewModel.getDoctor()
        mFinishedDescription.text = getString(R.string.appointment_with_patient_finished, appointment.patient?.name)

        mAddNoteButton.setOnClickListener {
            val intent = Intent(this, EditNotesActivity::class.java).apply {
                putExtra("appointment", appointment)
                putExtra("from_finished_appointment", true)
            }
            startActivity(intent)
        }
    }

    private fun observeStates() {
        // Loading and error states leave the screen unchanged, and only a successful fetch loads
        // the doctor's photo with Picasso.
        viewModel.state.observe(this, Observer { state ->
            when(state){
                is FinishHomeAppointmentViewModel.FinishHomeAppointmentViewState.LoadingState -> {}
                is FinishHomeAppointmentViewModel.FinishHomeAppointmentViewState.ErrorState -> {}
                is FinishHomeAppointmentViewModel.FinishHomeAppointmentViewState.GetDoctorSuccess -> {
                    Picasso.get().load(state.doctor.photoUrl).into(mDoctorPhoto)
                }
            }
        })
    }

    override fun onResume() {
        analytics.triggerViewPageEvent(Constants.PageNames.APPOINTMENT_FINISHED.pageName)
        super.onResume()
    }
}
