// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.mapping

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.here.android.mpa.common.GeoCoordinate

/**
 * Shows a [Map] while resumed: its lines and markers, fitted to the view (no map tiles).
 */
class MapView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var map: Map? = null

    var isResumed = false
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun getMap(): Map? = map

    fun setMap(map: Map?) {
        this.map = map
        invalidate()
    }

    fun onResume() {
        isResumed = true
        invalidate()
    }

    fun onPause() {
        isResumed = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only polylines and markers are drawn, fitted to their points' bounds; the HERE MapView
        // instead renders map tiles, routes and objects around the map's centre.
        val objects = map?.takeIf { isResumed }?.mapObjects ?: return
        val points = objects.flatMap {
            when (it) {
                is MapPolyline -> it.polyline.allPoints
                is MapMarker -> listOf(it.coordinate)
                else -> emptyList()
            }
        }
        if (points.isEmpty()) return
        val south = points.minOf { it.latitude }
        val north = points.maxOf { it.latitude }
        val west = points.minOf { it.longitude }
        val east = points.maxOf { it.longitude }
        val margin = 16f
        val scale = minOf(
            (width - paddingLeft - paddingRight - 2 * margin) / (east - west).coerceAtLeast(1e-6).toFloat(),
            (height - paddingTop - paddingBottom - 2 * margin) / (north - south).coerceAtLeast(1e-6).toFloat()
        )
        fun x(point: GeoCoordinate) = paddingLeft + margin + (point.longitude - west).toFloat() * scale
        fun y(point: GeoCoordinate) = height - paddingBottom - margin - (point.latitude - south).toFloat() * scale
        objects.forEach { mapObject ->
            when (mapObject) {
                is MapPolyline -> {
                    paint.color = mapObject.lineColor
                    paint.strokeWidth = mapObject.lineWidth.toFloat()
                    mapObject.polyline.allPoints.zipWithNext { a, b -> canvas.drawLine(x(a), y(a), x(b), y(b), paint) }
                }
                is MapMarker -> {
                    // Markers are fixed red dots here, not their icon images as in the HERE SDK.
                    paint.color = 0xFFD32F2F.toInt()
                    canvas.drawCircle(x(mapObject.coordinate), y(mapObject.coordinate), 8f, paint)
                }
            }
        }
    }
}
