package com.obvivik.parkingmanager.recognition

/**
 * STAND-IN for the native offline plate recognizer. Its engine (a native library plus model
 * files) is not available to this build, so nothing is loaded: InitPlateRecognizer returns 0,
 * the "not loaded" handle that PhotographUtils already treats as such.
 */
object PlateRecognition {

    @JvmStatic
    fun InitPlateRecognizer(
        cascadeModel: String,
        finemappingPrototxt: String,
        finemappingCaffemodel: String,
        segmentationPrototxt: String,
        segmentationCaffemodel: String,
        characterPrototxt: String,
        characterCaffemodel: String,
        segmentationFreePrototxt: String,
        segmentationFreeCaffemodel: String
    ): Long = 0L
}
