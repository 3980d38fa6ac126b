// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.mapping

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import kotlin.math.hypot

/**
 * Tells listeners about pans and pinch zooms on a map's view, higher priority first.
 */
class MapGesture internal constructor(context: Context) {

    interface OnGestureListener {
        fun onPanStart()
        fun onPanEnd()
        fun onPinchZoomEvent(scaleFactor: Float, focus: PointF): Boolean

        open class OnGestureListenerAdapter : OnGestureListener {
            override fun onPanStart() = Unit
            override fun onPanEnd() = Unit
            override fun onPinchZoomEvent(scaleFactor: Float, focus: PointF): Boolean = false
        }
    }

    private val listeners = mutableListOf<Pair<OnGestureListener, Int>>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var down: PointF? = null
    private var panning = false
    private var tiltEnabled = true
    private var rotateEnabled = true
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val focus = PointF(detector.focusX, detector.focusY)
            // Every listener gets each pinch and its return value is ignored; in the HERE SDK a
            // listener returning true consumes the event for lower priorities unless they asked
            // for all events.
            listeners.forEach { it.first.onPinchZoomEvent(detector.scaleFactor, focus) }
            return true
        }
    })

    fun addOnGestureListener(listener: OnGestureListener, priority: Int, deliverAllEvents: Boolean) {
        listeners.add(listener to priority)
        listeners.sortByDescending { it.second }
    }

    fun removeOnGestureListener(listener: OnGestureListener) {
        listeners.removeAll { it.first == listener }
    }

    /**
     * Stored only, with no effect here; the HERE SDK turns its tilt gesture on or off.
     */
    fun setTiltEnabled(enabled: Boolean) {
        tiltEnabled = enabled
    }

    fun setRotateEnabled(enabled: Boolean) {
        rotateEnabled = enabled
    }

    internal fun onTouch(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> down = PointF(event.x, event.y)
            MotionEvent.ACTION_MOVE -> down?.let {
                if (!panning && hypot(event.x - it.x, event.y - it.y) > touchSlop) {
                    panning = true
                    listeners.forEach { listener -> listener.first.onPanStart() }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (panning) listeners.forEach { it.first.onPanEnd() }
                panning = false
                down = null
            }
        }
        return true
    }
}
