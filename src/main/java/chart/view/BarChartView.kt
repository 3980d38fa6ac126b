/*
 * Draws bars in gray or in the set color; changing entries or color invalidates the view so that
 * onDraw runs again.
 */
package chart.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import chart.view.data.model.ChartEntry

/**
 * A small bar chart: one bar per entry at its position, heights relative to the largest value.
 */
class BarChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var entries: List<ChartEntry> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    var color: Int
        get() = paint.color
        set(value) {
            paint.color = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        if (entries.isEmpty()) return
        val first = entries.minOf { it.code }
        // The width is split into equal slots from the smallest code to the largest, gaps
        // included; for example, codes 1 and 4 on a 400 px view give four 100 px slots.
        val slot = width.toFloat() / (entries.maxOf { it.code } - first + 1)
        val top = entries.maxOf { it.value }
        entries.forEach {
            val x = (it.code - first) * slot
            // Negative values draw no bar, and if no value is positive every bar has zero height;
            // each bar fills the middle 70% of its slot.
            val bar = if (top > 0) height * it.value.coerceAtLeast(0f) / top else 0f
            canvas.drawRect(x + slot * 0.15f, height - bar, x + slot * 0.85f, height.toFloat(), paint)
        }
    }
}
