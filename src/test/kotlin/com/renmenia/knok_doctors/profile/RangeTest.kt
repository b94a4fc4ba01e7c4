/*
 * Drives the range screen in Robolectric. The first test launches it with a centre and a 10 km
 * range, moves the slider, checks that the map's circle and the km label follow, then taps Done
 * and reads the returned range. The second seeds a last known GPS fix and grants fine location,
 * then hands the permission result to the activity and expects the circle to move to the device.
 * Both tests get the map through getMapAsync and read it through await, because the callback can
 * fire after the screen is built.
 */
package com.renmenia.knok_doctors.profile

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity.RESULT_OK
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.widget.SeekBar
import android.widget.TextView
import backend.LISBON_LAT
import backend.LISBON_LNG
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.renmenia.knok_doctors.AppTest
import com.renmenia.knok_doctors.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RangeTest : AppTest() {

    @Test
    fun circleAndSliderFollowTheRangeAndDoneReturnsIt() {
        val activity = launch<SetLocationRangeActivity>(Intent(context, SetLocationRangeActivity::class.java)
            .putExtra("latitude", LISBON_LAT).putExtra("longitude", LISBON_LNG).putExtra("Range", 10.0))
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        val km = activity.findViewById<TextView>(R.id.km_tv)
        val slider = activity.findViewById<SeekBar>(R.id.km_seekbar)
        // Returns the map's one circle as [latitude, longitude, radius in metres]. single() fails
        // the test if the screen draws no circle or more than one.
        fun circle() = await { map }.circles.single().let { listOf(it.center.latitude, it.center.longitude, it.radius) }

        // A Range extra of 10.0 is expected to give a 10,000 m radius around the passed centre.
        assertEquals(listOf(LISBON_LAT, LISBON_LNG, 10_000.0), circle())
        assertEquals("10 km", km.text.toString())
        slider.progress = 2
        // Setting 2 reads back as 4, so the screen is expected to raise that value to 4, which
        // matches the 4 km label and the 4,000 m radius.
        assertEquals(4, slider.progress)
        // Each value is rounded to four decimals before the comparison, so tiny floating
        // differences after the slider change don't fail it.
        assertEquals(listOf(LISBON_LAT, LISBON_LNG, 4_000.0), circle().map { Math.round(it * 1e4) / 1e4 })
        assertEquals("4 km", km.text.toString())
        slider.progress = 25
        assertEquals(25_000.0, circle()[2], 0.0)

        activity.findViewById<TextView>(R.id.done_tv).performClick()
        assertEquals(RESULT_OK, shadowOf(activity).resultCode)
        // The range comes back as the label's text, "25 km", not as a number.
        assertEquals("25 km", shadowOf(activity).resultIntent.getStringExtra("Range"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun grantingTheLocationPermissionCentresTheMapOnTheDevice() {
        shadowOf(context.getSystemService(LocationManager::class.java))
            .setLastKnownLocation(GPS_PROVIDER, Location(GPS_PROVIDER).apply { latitude = LISBON_LAT; longitude = LISBON_LNG })
        val activity = launch<SetLocationRangeActivity>(Intent(context, SetLocationRangeActivity::class.java))
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        shadowOf(context as Application).grantPermissions(ACCESS_FINE_LOCATION)
        // Robolectric records a permission request but does not answer it, so the result is
        // delivered by hand with request code 1.
        activity.onRequestPermissionsResult(1, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        // Only the centre is compared, because no Range extra was passed here.
        assertEquals(LISBON_LAT to LISBON_LNG, await { map }.circles.single().center.let { it.latitude to it.longitude })
    }
}
