// Stand-in for AndroidUtilCode's SpanUtils (com.blankj:utilcodex, whose members the app calls under scrambled names):
// builds text piece by piece; a colour set after an append colours that piece.
package com.blankj.utilcode.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils = apply {
        start = builder.length
        builder.append(text)
    }

    fun setForegroundColor(color: Int): SpanUtils = apply {
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** setForegroundColor */
    fun ఠ(color: Int): SpanUtils = setForegroundColor(color)

    fun create(): SpannableStringBuilder = builder
}
