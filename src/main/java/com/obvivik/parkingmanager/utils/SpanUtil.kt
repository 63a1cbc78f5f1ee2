package com.obvivik.parkingmanager.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.annotation.ColorInt

/**
 * Colours part of a TextView's current text, so call these after setting the text. When the key
 * is not in the text, the text is left as it is.
 */
object SpanUtil {

    /**
     * Colours from the first occurrence of key, key included, to the end: "欠费金额：¥12.00" with
     * "¥" colours "¥12.00".
     */
    fun setTextColorSpan(tv: TextView, @ColorInt color: Int, key: String) {
        val text = tv.text ?: return
        val start = text.toString().indexOf(key)
        if (key.isEmpty() || start < 0) return
        colour(tv, text, color, start)
    }

    /**
     * Colours what follows the first occurrence of key: "已缴：12.00" with "：" colours "12.00".
     */
    fun setTextColorSpanAfter(tv: TextView, @ColorInt color: Int, key: String) {
        val text = tv.text ?: return
        val index = text.toString().indexOf(key)
        if (key.isEmpty() || index < 0) return
        colour(tv, text, color, index + key.length)
    }

    private fun colour(tv: TextView, text: CharSequence, color: Int, start: Int) {
        if (start >= text.length) return
        val spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = spannable
    }
}
