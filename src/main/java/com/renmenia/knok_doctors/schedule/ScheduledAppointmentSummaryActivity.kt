/*
 * Shows one scheduled appointment passed in the launching intent, lists the files shared for it,
 * lets the user upload another file and, for on-site visits, shows a map. onCreate injects
 * dependencies, obtains the view model, fills the views and then observes the view model's state,
 * which drives the file list's loading, error and success display. An upload success makes the
 * activity ask for the file list again, so the list refreshes through the same state path. For
 * on-site appointments the map callback leads to a permission check and then to getDeviceLocation.
 * Request codes 1 and 2 tie the file picker and the location permission request to their result
 * callbacks.
 */
package com.renmenia.knok_doctors.schedule

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.FileAdapter
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.bindView
import com.renmenia.knok_doctors.custom.ViewModelFactory
import com.renmenia.knok_doctors.getPatientInfoString
import com.renmenia.knok_doctors.utils.Constants
import com.renmenia.knok_doctors_domain.models.Appointment
import com.renmenia.knok_doctors_domain.models.AppointmentFile

import dagger.android.AndroidInjection

import java.util.Locale

import javax.inject.Inject

class ScheduledAppointmentSummaryActivity : BaseActivity(), OnMapReadyCallback {

    @Inject
    lateinit var viewModel: ScheduledAppointmentSummaryViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<ScheduledAppointmentSummaryViewModel>

    private val mBackButton by bindView<ImageView>(R.id.back_imageview)
    private val mTimeTextView by bindView<TextView>(R.id.time_tv)
    private val mDateTextView by bindView<TextView>(R.id.date_text_view)
    private val mAppointmentStatusTextView by bindView<TextView>(R.id.appointment_status_textView)
    private val mAppointmentIconImageView by bindView<ImageView>(R.id.appointment_type_icon)
    private val mAppointmentTypeTextView by bindView<TextView>(R.id.appointment_type_tv)
    private val mNameTextView by bindView<TextView>(R.id.name_tv)
    private val mAddressTextView by bindView<TextView>(R.id.address_tv)
    private val mSymptomsTextView by bindView<TextView>(R.id.symptoms_tv)
    private val mWhoTextView by bindView<TextView>(R.id.for_whom_tv)
    private val mMapFragment by bindView<View>(R.id.map)
    private val mFilesProgressBar by bindView<ProgressBar>(R.id.files_progressBar)
    private val mFilesRecyclerView by bindView<RecyclerView>(R.id.files_recyclerView)
    private val mNoFilesTextView by bindView<TextView>(R.id.no_files_textView)
    private val mSendFileButton by bindView<Button>(R.id.send_file_button)

    /**
     * Set once in onCreate from the intent extra; every later method reads it, so none may run
     * before onCreate.
     */
    private lateinit var mAppointment: Appointment
    private lateinit var mFileAdapter: FileAdapter
    /**
     * Assigned only in onMapReady, which is requested only for on-site appointments; the location
     * and permission methods all dereference it.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Zoom level shared by both camera moves in getDeviceLocation.
     */
    private val DEFAULT_ZOOM: Float = 10F

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are ready for the rest of
        // this method.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment_summary)

        // Replaces the injected viewModel with the instance held by ViewModelProviders and built
        // by the injected factory. This must happen before populateViews, which already calls into
        // the view model.
        viewModel =
            ViewModelProviders.of(this, viewModelFactory).get(ScheduledAppointmentSummaryViewModel::class.java)
        // The cast throws if the extra is missing or holds another type.
        mAppointment = intent.getSerializableExtra("appointment_details") as Appointment
        // Starts with an empty list until a files success state supplies data.
        mFileAdapter = FileAdapter(listOf(), this)
        mFilesRecyclerView.adapter = mFileAdapter
        // File loading starts here, before observeViewStates runs. LiveData hands its latest value
        // to an observer once it becomes active, so a result that arrives first still reaches the
        // screen.
        populateViews()
        mBackButton.setOnClickListener { super.onBackPressed() }

        mSendFileButton.setOnClickListener { openFilePicker() }

        observeViewStates()
    }

    override fun onResume() {
        // Fires on every resume, not only on first creation.
        analytics.triggerViewPageEvent(Constants.PageNames.APPOINTMENT_DETAILS.pageName)
        super.onResume()
    }

    private fun populateViews() {
        viewModel.getAppointmentFiles(mAppointment.id)
        // A null startTime gives null text, which the TextView shows as empty.
        mTimeTextView.text = mAppointment.startTime?.toString("HH:mm")
        mDateTextView.text = mAppointment.startTime?.toString("EEE, dd MMMM", Locale.getDefault())
        mNameTextView.text = mAppointment.patient?.name
        mAddressTextView.text = mAppointment.address
        // Symptoms are joined with single spaces, so ["fever", "cough"] becomes "fever cough".
        mSymptomsTextView.text = mAppointment.symptoms?.joinToString(" ")
        mWhoTextView.text = getPatientInfoString(baseContext, mAppointment)
        //////get icon image according to service type//////
        when (mAppointment.serviceType) {
            "on_site" -> {
                // Only this branch loads the map. A service type other than the three handled
                // leaves the icon, the type text and the map view as the layout defines them.
                mAppointmentIconImageView.setImageResource(R.drawable.home_blue)
                mAppointmentTypeTextView.text = getString(R.string.home_visit)
                // Throws if the view with id map is not a SupportMapFragment.
                val mapFragment =
                    supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
                mapFragment.getMapAsync(this)
            }
            "remote" -> {
                mAppointmentIconImageView.setImageResource(R.drawable.camera_purple)
                mAppointmentTypeTextView.text = getString(R.string.video_call)
                // Remote and phone appointments have no place to show, so the map view is removed
                // from the layout.
                mMapFragment.visibility = View.GONE
            }
            "phone" -> {
                mAppointmentIconImageView.setImageResource(R.drawable.service_type_phone)
                mAppointmentTypeTextView.text = getString(R.string.phone)
                mMapFragment.visibility = View.GONE
            }
        }

        //////if appointment is cancelled dim pictures and set status to cancel
        if (mAppointment.statusCode == Constants.AppointmentStatus.CANCELED.code) {
            // A canceled appointment is dimmed to 30% opacity on the icon, time and name, and its
            // status text is replaced.
            mAppointmentIconImageView.alpha = 0.3f
            mTimeTextView.alpha = 0.3f
            mNameTextView.alpha = 0.3f
            mAppointmentStatusTextView.text = getString(R.string.cancel)
            mAppointmentStatusTextView.setTextColor(resources.getColor(R.color.cancelled_appointment_text_color))
        }

    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val settings = googleMap.uiSettings
        // Turns off the map's toolbar.
        settings.isMapToolbarEnabled = false
        // The my-location button appears only once isMyLocationEnabled is set true, which happens
        // after the permission check.
        mMap.uiSettings.isMyLocationButtonEnabled = true
        // Prompt the user for permission.
        getLocationPermission()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the one openFilePicker uses. Cancelled picks and other requests go
        // straight to super.
        if (resultCode == RESULT_OK && requestCode == 1) {

            val uri = data?.dataString
            // The MIME type comes from the content resolver. The upload is skipped when either the
            // URI or its type is null.
            val mimeType = uri?.let { contentResolver.getType(it.toUri()) }

            if (uri != null && mimeType != null) {
                viewModel.uploadFile(mAppointment.id, uri, mimeType)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun getDeviceLocation() {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // Exceptions are logged to Crashlytics and not rethrown, so on failure the camera simply
        // stays where it was. This covers a security exception from the location calls and a null
        // appointment coordinate hitting the !! operators.
        try {
            // This flag is true only when fine location permission was granted.
            if (mMap.isMyLocationEnabled) {
                // The last known location may be null, for example when no fix exists yet. In that
                // case the camera is not moved at all.
                fusedLocationProviderClient.lastLocation.addOnSuccessListener() { location ->
                    if (location != null) {
                        mMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(location.latitude, location.longitude),
                                DEFAULT_ZOOM
                            )
                        )
                    }
                }
            } else {
                // For example, lat 41.7 and lng 44.8 centre the map on that point at zoom 10.
                mMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(mAppointment.lat!!, mAppointment.lng!!),
                        DEFAULT_ZOOM
                    )
                )
                // With no device location to jump to, the my-location button is hidden again.
                mMap.uiSettings.isMyLocationButtonEnabled = false
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log(Log.getStackTraceString(e))
        }
    }

    private fun getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(
                this.applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            // Setting this flag requires the permission just checked. Otherwise the map throws a
            // security exception.
            mMap.isMyLocationEnabled = true
            getDeviceLocation()
        } else {
            // Request code 2 must match the branch in onRequestPermissionsResult, which moves the
            // camera whether permission is granted or denied.
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        /*
         * When the system prompts the user to send location permission,
         * this method gets called again to handle the result.
         */
        var locationPermissionGranted = false
        // Other request codes are ignored here.
        when (requestCode) {
            2 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Grants are confirmed again through checkSelfPermission before the flag is
                    // set.
                    if (ContextCompat.checkSelfPermission(
                            this.applicationContext,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        locationPermissionGranted = true
                    }
                }
                // Without the permission, getDeviceLocation centres on the appointment instead.
                mMap.isMyLocationEnabled = locationPermissionGranted
                // Runs whether permission was granted or denied, so the camera is positioned in
                // both cases.
                getDeviceLocation()
            }
        }
    }

    private fun observeViewStates() {
        // The observer is bound to this activity's lifecycle, so it stops receiving states once
        // the activity is destroyed.
        viewModel.state.observe(this, Observer { state ->
            when (state) {
                is ScheduledAppointmentSummaryViewModel.ScheduleViewState.ErrorState -> {
                    // An error hides the spinner and shows the list again, leaving whatever files
                    // were there before.
                    showMessage(state.message)
                    mFilesRecyclerView.visibility = View.VISIBLE
                    mFilesProgressBar.visibility = View.GONE
                }
                is ScheduledAppointmentSummaryViewModel.ScheduleViewState.GetAppointmentFilesSuccessState -> {
                    updateSharedFiles(state.fileList)
                    mFilesRecyclerView.visibility = View.VISIBLE
                    mFilesProgressBar.visibility = View.GONE
                }
                is ScheduledAppointmentSummaryViewModel.ScheduleViewState.FilesLoadingState -> {
                    // The list is hidden while a load is in progress, so a stale list is not shown
                    // under the spinner.
                    mFilesProgressBar.visibility = View.VISIBLE
                    mFilesRecyclerView.visibility = View.GONE
                }
                is ScheduledAppointmentSummaryViewModel.ScheduleViewState.FileUploadedSuccessState -> {
                    // A fresh fetch passes through the loading state before the new list arrives.
                    viewModel.getAppointmentFiles(mAppointment.id)
                }
            }
        })
    }

    private fun updateSharedFiles(fileList: List<AppointmentFile>) {
        // An empty list shows the no-files label. In either case the adapter receives the list
        // below.
        if (fileList.isEmpty()) {
            mNoFilesTextView.visibility = View.VISIBLE
        } else
            mNoFilesTextView.visibility = View.GONE
        mFileAdapter.setData(fileList)
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // The chooser's result comes back to onActivityResult under request code 1.
        startActivityForResult(
            Intent.createChooser(
                intent,
                getString(R.string.select_files_prompt)
            ), 1
        )
    }
}
