/*
 * Renders text as a QR code bitmap with ZXing: the bit matrix is encoded at the requested size and
 * copied pixel by pixel into an ARGB bitmap.
 */
package com.obvivik.parkingmanager.utils

import android.graphics.Bitmap

import androidx.annotation.ColorInt

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.util.Hashtable

object QRCodeUtil {

    /**
     * Draws content as a width × height QR code, black modules on white. margin is the quiet zone
     * in modules, as text ("1"). Returns null for empty content, a bad size or a failed encode.
     */
    fun createQRCodeBitmap(
        content: String?,
        width: Int,
        height: Int,
        characterSet: String,
        errorCorrection: ErrorCorrectionLevel,
        margin: String,
        @ColorInt black: Int,
        @ColorInt white: Int
    ): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        return try {
            val hints = Hashtable<EncodeHintType, Any>()
            // Empty charset or margin text adds no hint, so ZXing's own defaults apply.
            if (characterSet.isNotEmpty()) hints[EncodeHintType.CHARACTER_SET] = characterSet
            hints[EncodeHintType.ERROR_CORRECTION] = errorCorrection
            if (margin.isNotEmpty()) hints[EncodeHintType.MARGIN] = margin
            // The matrix is encoded at width × height, so its cells map one to one onto pixels.
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Row-major order: with width 200, pixel (5, 2) goes to index 405.
                    pixels[y * width + x] = if (matrix.get(x, y)) black else white
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            bitmap
        } catch (e: WriterException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
