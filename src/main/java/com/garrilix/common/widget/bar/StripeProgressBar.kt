/*
 * Draws a pill-shaped bar: a rounded background in backgroundPaint's colour, then the progress
 * drawable stretched over the left part in proportion to progress/max. Every setter calls
 * invalidate, so a change shows on the next draw.
 */
package com.garrilix.common.widget.bar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/** A rounded progress bar: a background colour with the progress image drawn over the done part. */
class StripeProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Light grey unless setProgressBackground replaces the colour.
     */
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val rect = RectF()
    private var progressImage: Drawable? = null
    private var max = 100
    private var progress = 0

    fun getProgress(): Int = progress

    fun setMax(max: Int) {
        this.max = max
        invalidate()
    }

    fun setProgress(progress: Int) {
        // Clamped against the max in effect now; with max 100, setProgress(150) stores 100 and -5
        // stores 0.
        this.progress = progress.coerceIn(0, max)
        invalidate()
    }

    fun setProgressImage(drawable: Drawable?) {
        progressImage = drawable
        invalidate()
    }

    fun setProgressBackground(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A radius of half the height makes both ends full semicircles.
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint)
        // Integer math. Width 300, progress 40, max 100 gives 120px; a max of 0 or less draws no
        // progress.
        val done = if (max > 0) width * progress / max else 0
        progressImage?.let {
            // With no progress image set, only the background is drawn.
            it.setBounds(0, 0, done, height)
            it.draw(canvas)
        }
    }
}
