/*
 * Sets up a native plate recognizer by copying model files from the app's assets to external
 * storage and passing their paths to PlateRecognition, then keeps the returned handle.
 * getPRAddress loads once and returns the cached handle afterwards. The two recognition methods
 * return null for any input and do not use the handle.
 */
package com.obvivik.parkingmanager.recognition.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.util.Log

import com.obvivik.parkingmanager.recognition.PlateInfo
import com.obvivik.parkingmanager.recognition.PlateRecognition
import com.obvivik.parkingmanager.utils.FileUtils

import java.io.File

object PhotographUtils {

    /**
     * Native recognizer handle, where 0 means not loaded; getPRAddress keeps the first non-zero
     * result.
     */
    private var prAddress: Long = 0

    /**
     * 加载识别模型资源
     */
    private fun initRecognizer(context: Context): Long {
        // The assets pr folder is copied to a pr folder at the external storage root before any
        // path is built, so the nine files below must be present there.
        val cascade_FilePath = Environment.getExternalStorageDirectory().toString() +
                File.separator + "pr"
        FileUtils.copyFilesFromAssets(context, "pr", cascade_FilePath)

        val cascadeModel = cascade_FilePath + File.separator + "cascade.xml"
        val finemappingPrototxt = cascade_FilePath + File.separator + "HorizonalFinemapping.prototxt"
        val finemappingCaffemodel = cascade_FilePath + File.separator + "HorizonalFinemapping.caffemodel"
        val segmentationPrototxt = cascade_FilePath + File.separator + "Segmentation.prototxt"
        val segmentationCaffemodel = cascade_FilePath + File.separator + "Segmentation.caffemodel"
        val characterPrototxt = cascade_FilePath + File.separator + "CharacterRecognization.prototxt"
        val characterCaffemodel = cascade_FilePath + File.separator + "CharacterRecognization.caffemodel"
        val segmenationFreePrototxt = cascade_FilePath + File.separator + "SegmenationFree-Inception.prototxt"
        val segmenationFreeCaffemodel = cascade_FilePath + File.separator + "SegmenationFree-Inception.caffemodel"
        Log.d("initRecognizer", "调用JNI 加载资源函数")
        // Nine paths go to the native loader in a fixed order: the cascade file, then
        // prototxt/caffemodel pairs for each stage. The returned long is the handle.
        return PlateRecognition.InitPlateRecognizer(
                cascadeModel,
                finemappingPrototxt,
                finemappingCaffemodel,
                segmentationPrototxt,
                segmentationCaffemodel,
                characterPrototxt,
                characterCaffemodel,
                segmenationFreePrototxt,
                segmenationFreeCaffemodel)
    }

    /**
     * 待优化，加载本地离线识别(未开启)
     */
    fun getPRAddress(context: Context): Long {
        // A load that returns 0 leaves the handle unset, so the next call copies the assets and
        // loads again.
        if (prAddress == 0L) {
            //加载离线识别模型
            prAddress = initRecognizer(context)
        }
        return prAddress
    }

    /**
     * 待优化，本地离线识别(未开启)
     */
    fun localOfflineRecognition(context: Context, bmp: Bitmap, dp: Int): PlateInfo? {
        return null
    }

    /**
     * 待优化，本地离线识别(未开启)
     */
    fun localRecognition(context:Context, bmp:Bitmap,dp:Int,filePath:String?):String?{
        return null
    }
}
