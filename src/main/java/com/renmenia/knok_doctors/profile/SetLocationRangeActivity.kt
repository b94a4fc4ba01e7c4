/*
 * Lets the user choose a home-visit range on a map and hands it back to the screen that launched
 * it. onCreate inflates the layout and requests the map asynchronously. onMapReady then centres
 * the camera on passed-in coordinates, the device's last location or a fixed default, draws a
 * circle, and wires up the seek bar. Each seek-bar change goes through setSeekbar to update
 * mRadius and the circle, then re-fits the camera around it, while a camera-idle listener redraws
 * the circle at the current centre. Done puts the displayed km text into the launching intent and
 * returns it with RESULT_OK.
 */
package com.renmenia.knok_doctors.profile

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.OnSuccessListener
import com.google.maps.android.SphericalUtil
import com.renmenia.knok_doctors.BaseActivity
import com.renmenia.knok_doctors.R
import com.renmenia.knok_doctors.bindView

class SetLocationRangeActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to
     * getLocationPermission.
     */
    private val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1
    private val mKmSeekbar: SeekBar by bindView(R.id.km_seekbar)
    private val mKmTextView: TextView by bindView(R.id.km_tv)
    private val mCancelTextView: TextView by bindView(R.id.cancel_tv)
    private val mDoneTextView: TextView by bindView(R.id.done_tv)
    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mToolbarTitle: TextView by bindView(R.id.toolbar_title)
    private val DEFAULT_ZOOM = 12.0f
    private val MINIMUM_ZOOM_PREFERENCE = 6.0f
    private val MAXIMUM_ZOOM_PREFERENCE = 13.0f
    /**
     * Centre used by getDeviceLocation while location permission is not yet enabled.
     */
    private var mDefaultLocation: LatLng = LatLng(-33.8523341, 151.2106085)

    /**
     * These lateinit fields are first assigned in onMapReady, so reading them earlier, for example
     * mCircle from setSeekbar, throws UninitializedPropertyAccessException.
     */
    private lateinit var mMyLatLng: LatLng
    private lateinit var mCircle: Circle
    /**
     * Starts at 1 m, so the first circle is almost invisible until setSeekbar converts progress,
     * for example 4 to 4000 m.
     */
    private var mRadius: Double = 1.0 //metres
    private lateinit var mMap: GoogleMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_location_range)

        toolbar()
        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // Only the label is set here, because setSeekbar touches mCircle, which does not exist
        // until the map is ready.
        mKmTextView.text = getString(R.string.km, mKmSeekbar.progress)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
    }

    private fun toolbar() {
        mToolbar.title = null
        mToolbarTitle.text = getString(R.string.range_to_home_visit)

        mCancelTextView.setOnClickListener {
            finish()
        }

        mDoneTextView.setOnClickListener {
            // The result reuses the launching intent, and "Range" carries the label's formatted
            // text, not a number.
            intent.putExtra("Range", mKmTextView.text)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // If permission is missing, the request runs asynchronously, so getDeviceLocation below
        // still sees my-location disabled.
        getLocationPermission()

        if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
            val latitude = intent.getDoubleExtra("latitude", 0.0)
            val longitude = intent.getDoubleExtra("longitude", 0.0)
            mMyLatLng = LatLng(latitude, longitude)
            mMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(LatLng(mMyLatLng.latitude, mMyLatLng.longitude),
                            DEFAULT_ZOOM))
        } else getDeviceLocation()

        if (intent.hasExtra("Range")) {
            // This runs before the listener is attached below, so it moves no camera, and toInt
            // truncates, turning 7.9 into 7.
            mKmSeekbar.progress = intent.getDoubleExtra("Range", 4.0).toInt()
        }
        mMap.uiSettings.isMapToolbarEnabled = false
        mMap.uiSettings.isMyLocationButtonEnabled = true
        // With scrolling and zooming disabled, the centre and zoom change only through camera
        // moves made in code.
        mMap.uiSettings.isScrollGesturesEnabled = false
        mMap.uiSettings.isZoomGesturesEnabled = false
        // On the getDeviceLocation path, the location arrives later, and the camera-idle listener
        // recentres the circle when it does.
        mMyLatLng = mMap.cameraPosition.target
        mCircle = mMap.addCircle(CircleOptions()
                .center(mMyLatLng)
                .radius(mRadius)
                .strokeColor(Color.argb(255, 93, 130, 228))
                .strokeWidth(5f)
                .fillColor(Color.argb(38, 93, 130, 228)))

        // Fires after every camera move, including the seek-bar animation, so the circle follows
        // the map's current centre.
        mMap.setOnCameraIdleListener {
            mMyLatLng = mMap.cameraPosition.target
            mCircle.remove()
            mCircle = mMap.addCircle(CircleOptions()
                    .center(mMyLatLng)
                    .radius(mRadius)
                    .strokeColor(Color.argb(255, 93, 130, 228))
                    .strokeWidth(5f)
                    .fillColor(Color.argb(38, 93, 130, 228)))
        }
        // Fitting the circle's bounds cannot zoom past these limits, so a large radius may extend
        // beyond the visible map.
        mMap.minZoomPreference = MINIMUM_ZOOM_PREFERENCE
        mMap.maxZoomPreference = MAXIMUM_ZOOM_PREFERENCE
        setSeekbar()
        mKmSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // setSeekbar runs first so mRadius is current before the bounds are built. Forcing
                // progress up to 4 re-enters this callback once with 4, which changes nothing
                // further.
                setSeekbar()

                val centerLatLng = LatLng(mMyLatLng.latitude, mMyLatLng.longitude)

                // Offsets at bearings 0, 90, 180 and 270 give the circle's north, east, south and
                // west extremes. For example, a 5000 m radius gives a box about 10 km across,
                // fitted with 20 px padding.
                val mapBounds = LatLngBounds.Builder().apply {
                    include(SphericalUtil.computeOffset(centerLatLng, mRadius, 0.0))
                    include(SphericalUtil.computeOffset(centerLatLng, mRadius, 90.0))
                    include(SphericalUtil.computeOffset(centerLatLng, mRadius, 180.0))
                    include(SphericalUtil.computeOffset(centerLatLng, mRadius, 270.0))
                }.build()

                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 20))

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    private fun getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(this.applicationContext,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Enabling the my-location layer needs the fine-location grant checked just above.
            mMap.isMyLocationEnabled = true
        } else {
            ActivityCompat.requestPermissions(this,
                    arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            // grantResults is empty when the permission dialog is dismissed without an answer.
            if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this.applicationContext,
                                android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Enabling this here makes the isMyLocationEnabled check in getDeviceLocation
                    // pass on this second call.
                    mMap.isMyLocationEnabled = true
                    // Without a location passed in, the map has waited on the default one until now.
                    if (!(intent.hasExtra("latitude") && intent.hasExtra("longitude"))) getDeviceLocation()
                }
            }
        }
    }

    private fun getDeviceLocation() {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        val fusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(this)
        try {
            // On first launch the permission request is still pending, so this is false. The map
            // then shows the default location and the my-location button is hidden, until a grant
            // calls this again.
            if (mMap.isMyLocationEnabled) {
                val locationResult = fusedLocationProviderClient.lastLocation
                // Passing the activity ties the listener to its lifecycle, so it is dropped when
                // the activity stops.
                locationResult.addOnSuccessListener(this, object : OnSuccessListener<Location> {
                    override fun onSuccess(location: Location?) {
                        if (location != null) {
                            mMyLatLng = LatLng(location.latitude, location.longitude)
                            // This camera move fires the idle listener, which moves mMyLatLng and
                            // the circle to the device location.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    LatLng(mMyLatLng.latitude, mMyLatLng.longitude),
                                    DEFAULT_ZOOM))
                        }

                    }
                })
            } else {
                // Without permission the map stays on mDefaultLocation, and hiding the button
                // avoids offering a location the app cannot read.
                mMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM))
                mMap.uiSettings.isMyLocationButtonEnabled = false
            }
        } catch (e: SecurityException) {
            // Catches a SecurityException from the location call when the permission is no longer
            // held.
            Log.e("Exception: %s", e.message.toString())
        }
    }

    private fun setSeekbar() {
        // The range has a 4 km floor, so a progress of 2 becomes 4, shows as 4 km and sets a 4000
        // m radius.
        if (mKmSeekbar.progress < 4)
            mKmSeekbar.progress = 4
        mKmTextView.text = getString(R.string.km, mKmSeekbar.progress)
        val seekBarThumb = mKmSeekbar.thumb
        // Moves the label horizontally to the right edge of the thumb so it follows the thumb.
        mKmTextView.x = seekBarThumb.bounds.right.toFloat()
        mRadius = mKmSeekbar.progress * 1000.0  //km to metres
        // Resizes the existing circle in place, whereas the idle listener replaces it to change
        // its centre.
        mCircle.radius = mRadius
    }
}
