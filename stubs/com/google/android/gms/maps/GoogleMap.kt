/*
 * Stand-in for Google Maps' GoogleMap: no drawing, but the camera moves where it is told, the idle
 * listener hears each move, and the circles added stay until removed.
 */
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng

class GoogleMap {

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    var minZoomPreference = 2f
    var maxZoomPreference = 21f
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    val circles = mutableListOf<Circle>()
    private var onCameraIdleListener: OnCameraIdleListener? = null

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        onCameraIdleListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        val position = update.apply(cameraPosition)
        cameraPosition = CameraPosition(position.target, position.zoom.coerceIn(minZoomPreference, maxZoomPreference))
        onCameraIdleListener?.onCameraIdle()
    }

    /**
     * Moves the camera at once, unlike Google Maps, which animates it over time, so the idle
     * listener fires before this call returns.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addCircle(options: CircleOptions): Circle = Circle(this, options.center, options.radius).also { circles.add(it) }
}

class UiSettings {
    var isMapToolbarEnabled = true
    var isMyLocationButtonEnabled = true
    var isScrollGesturesEnabled = true
    var isZoomGesturesEnabled = true
}
