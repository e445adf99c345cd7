/*
 * Displays an amount as a row of fixed-width slots. Each digit is drawn centered on a shared
 * background drawable, a character registered with a foreground is replaced by that drawable, and
 * any other character is drawn in the dot colour. setText animates the value through evenly spaced
 * steps, formatted to two decimals, and lands exactly on the target before calling the end
 * listener. The width setters must be called before text is shown, since measuring and drawing
 * both rely on them.
 */
package com.brivalio.v.show.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat
import java.util.Locale

/** An amount that counts up, each digit on a box of its own; a character with a foreground shows that instead. */
class NumberFlipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var unitWidth = 0
    private var otherWidth = 0f
    private var charBackground: Drawable? = null
    private var dotColor = 0
    private val foregrounds = HashMap<Char, Triple<Drawable?, Int, Int>>()
    private var endListener: (() -> Unit)? = null

    /** Digits take [width] px, other characters [otherWidth]. */
    fun setUnitWidth(width: Int, otherWidth: Float) {
        unitWidth = width
        this.otherWidth = otherWidth
    }

    fun setCharDefaultBackground(@DrawableRes res: Int) {
        charBackground = ContextCompat.getDrawable(context, res)
    }

    /** The colour of characters other than digits (0: hidden). */
    fun setDotColor(color: Int) {
        dotColor = color
    }

    fun setCharForeground(ch: String, @DrawableRes res: Int, w: Int, h: Int) {
        foregrounds[ch[0]] = Triple(ContextCompat.getDrawable(context, res), w, h)
    }

    fun setEndAnimationListener(listener: () -> Unit) {
        endListener = listener
    }

    /** Counts from [from] to [to] in steps of [step] over [durationMs], then tells the end listener. */
    fun setText(from: Float, to: Float, durationMs: Long, step: Float) {
        // The animator counts whole steps. From 1 to 3 with step 0.5 gives (3 - 1) / 0.5 = 4
        // steps, showing 1.00, 1.50 … 3.00; a target below the start gives 0 steps and only the
        // final value.
        ValueAnimator.ofInt(0, ((to - from) / step).toInt().coerceAtLeast(0)).apply {
            duration = durationMs
            // The cast binds before the multiplication, so this reads from + step × the step
            // count.
            addUpdateListener { text = format(from + step * it.animatedValue as Int) }
            doOnEnd {
                text = format(to)
                endListener?.invoke()
            }
            start()
        }
    }

    private fun format(value: Float) = String.format(Locale.ROOT, "%.2f", value)

    private fun slotWidth(c: Char): Float =
        if (c.isDigit()) unitWidth.toFloat() else foregrounds[c]?.second?.toFloat() ?: otherWidth

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = text.sumOf { slotWidth(it).toDouble() }.toInt() + paddingLeft + paddingRight
        // The height is at least four thirds of a digit slot's width, for example 40 px for 30 px
        // digits.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), maxOf(measuredHeight, unitWidth * 4 / 3))
    }

    override fun onDraw(canvas: Canvas) {
        var x = paddingLeft.toFloat()
        val baseline = (height - paint.descent() - paint.ascent()) / 2
        for (c in text) {
            val w = slotWidth(c)
            val foreground = foregrounds[c]
            // Digits are checked first, here and in slotWidth, so a foreground registered for a
            // digit is ignored.
            if (c.isDigit()) {
                charBackground?.setBounds(x.toInt(), 0, (x + w).toInt(), height)
                charBackground?.draw(canvas)
                paint.color = currentTextColor
                canvas.drawText(c.toString(), x + (w - paint.measureText(c.toString())) / 2, baseline, paint)
            } else if (foreground != null) {
                val (drawable, fw, fh) = foreground
                drawable?.setBounds(x.toInt(), height - fh, x.toInt() + fw, height)
                drawable?.draw(canvas)
            } else {
                paint.color = dotColor
                canvas.drawText(c.toString(), x, baseline, paint)
            }
            x += w
        }
    }
}
