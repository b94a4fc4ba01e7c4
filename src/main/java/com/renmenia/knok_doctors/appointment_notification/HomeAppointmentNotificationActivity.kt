/*
 * Adds the home-visit parts to the shared appointment screen. It keeps its own typed reference to
 * the view model so it can call start and panic, fills in the address, and extends onStateChanged
 * and showActions after the base versions run. Locations come from withLastLocation, which answers
 * either at once with null or later from the fused location provider.
 */
package com.renmenia.knok_doctors.appointment_notification

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.location.LocationServices
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.appointment_notification.AppointmentNotificationViewModel.AppointmentNotificationViewState
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.finish_appointment.FinishHomeAppointmentActivity
import com.renmenia.knok_doctors.utils.Constants
import javax.inject.Inject

/**
 * A home-visit request: the address, a panic button while the visit runs, and the doctor's
 * location sent once the visit is accepted.
 */
class HomeAppointmentNotificationActivity : AppointmentNotificationActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<HomeAppointmentNotificationViewModel>

    /**
     * The same instance the base class holds, typed as the home view model. It is assigned in
     * createViewModel, during the base onCreate.
     */
    private lateinit var viewModel: HomeAppointmentNotificationViewModel

    override val finishActivityClass = FinishHomeAppointmentActivity::class.java

    override fun createViewModel(): AppointmentNotificationViewModel {
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(HomeAppointmentNotificationViewModel::class.java)
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAppointmentIconImageView.setImageResource(R.drawable.home_orange)
        mAppointmentTypeTextView.text = getString(R.string.home_visit)
        // Null parts are dropped. An address "A" with no details gives "A", both parts give two
        // lines, and both null give an empty field.
        mAddressTextView.text = listOfNotNull(mAppointment.address, mAppointment.addressDetails).joinToString("\n")
        mStartButton.setOnClickListener { viewModel.start(mAppointment) }
        mPanicButton.setOnClickListener {
            // The panic is sent even with no known location, with null coordinates.
            withLastLocation { viewModel.panic(mAppointment.id, it?.latitude, it?.longitude) }
        }
    }

    override fun onStateChanged(state: AppointmentNotificationViewState) {
        // super runs first so the status is already PREPARING. The location is sent only when one
        // is known, and nothing retries otherwise.
        super.onStateChanged(state)
        when (state) {
            is AppointmentNotificationViewState.AcceptedState -> withLastLocation { location ->
                location?.let { viewModel.updateDoctorLocation(it.latitude, it.longitude) }
            }
            is AppointmentNotificationViewState.PanicSentState -> showMessage(getString(R.string.panic_sent))
        }
    }

    override fun showActions() {
        super.showActions()
        // The panic button shows only while the visit is started.
        mPanicButton.visibility = visibleWhen(mAppointment.statusCode == Constants.AppointmentStatus.STARTED.code)
    }

    /**
     * The device's last known location, or null without the location permission or a fix.
     */
    private fun withLastLocation(action: (Location?) -> Unit) {
        // The permission is only checked, never requested; without it the action runs at once with
        // null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            action(null)
            return
        }
        // A successful task can still hold a null location when the device has no fix, and a
        // failed task also gives null. The listener is bound to this activity, so it is removed if
        // the activity stops before the task completes.
        LocationServices.getFusedLocationProviderClient(this).lastLocation
            .addOnCompleteListener(this) { task -> action(if (task.isSuccessful) task.result else null) }
    }
}
