/*
 * Handles a custom red tag for Html.fromHtml. The opening tag leaves an invisible marker at the
 * current end of the text; the closing tag finds that marker, removes it, and colours and bolds
 * everything appended since.
 */
package com.brivalio.v.show.ui.util

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import org.xml.sax.XMLReader

/** Server HTML's own highlight tag: `<red>…</red>` shows its text bold in the highlight red. */
class ActionClickAdviceClosure(context: Context) : Html.TagHandler {
    private class Mark

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (!tag.equals("red", ignoreCase = true)) return
        if (opening) {
            // SPAN_MARK_MARK keeps the zero-length marker in place while text is appended after
            // it. For a<red>bc</red> the marker sits at 1, and the closing tag styles 1..3, which
            // is bc.
            output.setSpan(Mark(), output.length, output.length, Spanned.SPAN_MARK_MARK)
            return
        }
        val mark = output.getSpans(0, output.length, Mark::class.java).lastOrNull() ?: return
        val start = output.getSpanStart(mark)
        output.removeSpan(mark)
        if (start == output.length) return
        output.setSpan(ForegroundColorSpan(HIGHLIGHT), start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        output.setSpan(StyleSpan(Typeface.BOLD), start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private companion object {
        const val HIGHLIGHT = 0xFFFF4B3A.toInt()
    }
}
