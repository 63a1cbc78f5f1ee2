package com.obvivik.parkingmanager.recognition

import android.graphics.Bitmap

/**
 * STAND-IN result type of the native offline recognizer (see PlateRecognition): the plate text
 * and the plate image. Nothing produces one while the engine is absent.
 */
class PlateInfo {
    var plateName: String? = null
    var bitmap: Bitmap? = null
}
