/*
 * Stand-ins for Google Maps' model classes. LatLng keeps public fields, as android-maps-utils reads
 * them.
 */
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/**
 * LatLng keeps coordinates as given, while the Maps LatLng clamps latitude and wraps longitude.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    val center: LatLng
        get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        fun build() = LatLngBounds(
            LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
        )
    }
}

class CircleOptions {
    var center = LatLng(0.0, 0.0)
        private set
    var radius = 0.0
        private set

    fun center(center: LatLng) = apply { this.center = center }
    fun radius(radius: Double) = apply { this.radius = radius }
    /**
     * Stroke and fill settings are dropped here, while Maps keeps them.
     */
    fun strokeColor(color: Int) = this
    fun strokeWidth(width: Float) = this
    fun fillColor(color: Int) = this
}

class Circle internal constructor(private val map: GoogleMap, val center: LatLng, var radius: Double) {
    fun remove() {
        map.circles.remove(this)
    }
}
