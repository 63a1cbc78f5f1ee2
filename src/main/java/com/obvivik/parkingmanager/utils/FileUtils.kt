/*
 * Helpers for the app's image and file handling: turning gallery URIs into file paths, decoding,
 * rotating and shrinking photos, Base64 encoding, deleting and copying files, and writing decoded
 * Base64 content to a fixed file on external storage. The photo path goes through getSmallBitmap,
 * getRotateAngle and setRotateAngle in compressImage, while writeTxtToFile relies on
 * makeRootDirectory, makeFilePath and deleteSingleFile. Every method is stateless; the only shared
 * value is TAG, used in log calls. Most failures are caught and turned into null, the input path
 * or a placeholder array rather than thrown.
 */
package com.obvivik.parkingmanager.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.obvivik.parkingmanager.recCar.LogUtil

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile

import kernal.sun.misc.BASE64Decoder

object FileUtils {
    const val TAG: String = "FileUtils"

    /**
     * Resolves a picked image URI to a file path. A document URI's id has the form "type:id"; for
     * "image" the id is looked up in the MediaStore images table, "video" and "audio" return null,
     * and any other type leaves docUri null, so getDataColumn returns null. Other URIs are queried
     * directly, and the DATA path is returned only when it ends in ".jpg" or ".png", compared
     * without regard to case.
     */
    fun getPath(context: Activity, uri: Uri?): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //4.4及以上
            if (DocumentsContract.isDocumentUri(context, uri)) { //如果是document类型的uri，则通过document id来进行处理
                val documentId: String = DocumentsContract.getDocumentId(uri)
                val params: List<String> = documentId.split(":") //分离出前缀和后缀
                val type: String = params[0]
                var docUri: Uri? = null
                when (type) {
                    "image" -> {
                        docUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    "video" -> {
                        val contentUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        return null
                    }
                    "audio" -> {
                        val contentUri: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        return null
                    }
                }
                val selection: String = MediaStore.Images.Media._ID + "=?"
                val selectionArgs: Array<String> = arrayOf(params[1])
                return getDataColumn(context, docUri, selection, selectionArgs)
            }
        }
        val proj: Array<String> = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor = context.managedQuery(uri, proj, null, null, null)
        val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        val path: String? = cursor.getString(column_index)
        if (path != null) {
            // Takes the last four characters, so "/a/b.JPG" yields ".JPG", which matches ".jpg"
            // when case is ignored.
            val extension = path.substring(path.length - 4)
            if (extension
                        .compareTo(".jpg", ignoreCase = true) == 0 || extension
                        .compareTo(".png", ignoreCase = true) == 0) {
                return path
            }
        }
        return null
    }

    /**
     * Returns the DATA column of the first row matching selection, or null when the uri or context
     * is null, the query returns no cursor, or the result has no rows; the finally block closes
     * the cursor on every path.
     */
    fun getDataColumn(
        context: Context?,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(column)
        try {
            cursor = uri?.let {
                context?.getContentResolver()
                    ?.query(it, projection, selection, selectionArgs, null)
            }
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Decodes the file at full size, sample size 1, and applies the EXIF orientation so the bitmap
     * is upright: 90, 180 or 270 degrees; other orientation values leave the matrix as identity.
     * Any exception, including a missing or unreadable file, is printed and yields null.
     */
    fun decodeImage(path: String?): Bitmap? {
        if (path == null) {
            return null
        }
        try {
            val orientation: Int = ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )
            val options = BitmapFactory.Options()
            options.inSampleSize = 1
            options.inJustDecodeBounds = false
            val bitmap: Bitmap = BitmapFactory.decodeFile(path, options)
            val matrix = Matrix()
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90f)
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180f)
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270f)
            }
            // 重新设置图片的旋转角度
            val res: Bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            Log.d("com.arcsoft", "check target Image:" + res.width + "X" + res.height)
            // createBitmap can return the source bitmap itself when no transform applies, so the
            // source is recycled only when a new bitmap was made; otherwise the bitmap being
            // returned would be recycled.
            if (res != bitmap) {
                bitmap.recycle()
            }
            return res
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Shrinks and rotates the image, then saves it as JPEG at quality 50 to one fixed path, so
     * each call replaces the previous output. Returns the new path, or the original filePath when
     * decoding or writing fails.
     */
    fun compressImage(filePath: String): String? {
        val targetPath = Environment.getExternalStorageDirectory().absolutePath + "/DCIM/Camera/test.jpg"
        val bitmap: Bitmap? = getSmallBitmap(filePath)
        val rotateAngle = getRotateAngle(filePath)
        var returnBitmap = bitmap
        if (rotateAngle != 0) {
            returnBitmap = setRotateAngle(rotateAngle, bitmap)
        }
        // An image that cannot be decoded is left as it is.
        if (returnBitmap == null) return filePath
        var file = File(targetPath)
        try {
            // A missing target gets its parent directories created; an existing one is deleted
            // first, so the stream starts from an empty file.
            if (!file.exists()) {
                val dirs = File(file.getParent())
                dirs.mkdirs()
            } else {
                file.delete()
            }
            val out = FileOutputStream(file)
            returnBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return filePath
        }
        return file.getPath()
    }

    /**
     * Decodes twice: the first pass with inJustDecodeBounds only fills outWidth and outHeight, and
     * the second decodes pixels using a sample size picked from them against a 480 by 800 target.
     */
    private fun getSmallBitmap(filePath: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // 只返回bounds，不返回bitmap
        BitmapFactory.decodeFile(filePath, options)
        // 设置缩放比例
        options.inSampleSize = calculateInSampleSize(options, 480, 800)
        // 根据比例解析bitmap
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(filePath, options)
    }

    /**
     * Picks the smaller of the rounded height and width ratios, so the less reduced side stays at
     * or above its target. Example: a 3000 wide by 4000 high image gives heightRatio
     * round(4000/800)=5 and widthRatio round(3000/480)=6, so 5 is returned. Images already within
     * 480 by 800 get 1.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        var inSampleSize = 1
        val height = options.outHeight
        val width = options.outWidth
        if (height > reqHeight || width > reqWidth) {
            val heightRatio = Math.round(
                height.toFloat() / reqHeight.toFloat()
            )
            val widthRatio = Math.round(
                width.toFloat() / reqWidth.toFloat()
            )
            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio
            } else {
                inSampleSize = widthRatio
            }
        }
        return inSampleSize
    }

    /**
     * 旋转角度 0;不需要旋转
     *
     * @param filePath 路径
     * @return 旋转角度
     */
    private fun getRotateAngle(filePath: String): Int {
        // Stays 0 for normal or unknown orientation, and when the EXIF data cannot be read.
        var rotateAngle = 0
        try {
            val exif = ExifInterface(filePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateAngle = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateAngle = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateAngle = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return rotateAngle
    }

    /**
     * 旋转角度
     *
     * @param angle  角度
     * @param bitmap 图片
     * @return 新图片
     */
    private fun setRotateAngle(angle: Int, bitmap: Bitmap?): Bitmap? {
        // A null bitmap is returned unchanged; otherwise a rotated copy is made and the input is
        // not recycled.
        var bitmap: Bitmap? = bitmap
        if (bitmap != null) {
            val m = Matrix()
            m.postRotate(angle.toFloat())
            bitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width,
                bitmap.height, m, true
            )
        }
        return bitmap
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    fun imageToBase64(imgSrc: String?): String? {
        // Null or empty paths return null, and any read failure also leaves the result null.
        if (TextUtils.isEmpty(imgSrc)) {
            return null
        }
        var imgBase64: String? = null
        var inputStream: InputStream?=null
        try {
            inputStream = FileInputStream(imgSrc)
            // Sizes the buffer from available() and fills it with a single read call.
            val bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            // NO_WRAP puts the whole encoding on one line, with no line breaks.
            imgBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return imgBase64
    }

    /**
     * A URI without a scheme, or with the file scheme, gives its path directly; a content URI
     * gives the DATA column of its first row, or null when that column is absent or there are no
     * rows; any other scheme gives null.
     */
    private fun getRealFilePath(context: Context, uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        val scheme = uri.scheme
        var data: String? = null
        if (scheme == null) data =
            uri.path else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor = context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
            if (cursor != null ) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }
        return data
    }

    /**
     * 根据URI删除系统图库图片
     */
    fun deleteUriImage(context: Context, uri: Uri?) {
        if (uri != null) {
            val s = uri.toString()
            // Content URIs are removed through the content resolver; any other URI is turned into
            // a file path, and the file is deleted only if it exists and is a regular file.
            if (s.startsWith("content://")) {
                context.contentResolver.delete(uri, null, null)
            } else {
                val file = File(
                    getRealFilePath(
                        context,
                        uri
                    )
                )
                if (file.exists() && file.isFile) {
                    file.delete()
                }
            }
        }
    }

    /**
     * 删除指定file文件
     */
    fun deletePathImage(imageFile: File?) {
        if (imageFile != null && imageFile.isFile() && imageFile.exists()) {
            imageFile.delete()
        }
    }

    /**
     * 复制文件
     */
    fun copyFilesFromAssets(
        mContext: Context,
        oldPath: String,
        newPath: String
    ) {
        try {
            val fileNames =
                mContext.assets.list(oldPath) //获取assets目录下的所有文件及目录名
            if (fileNames != null && fileNames.isNotEmpty()) {
                //如果是目录
                val file = File(newPath)
                // mkdir also returns false when the folder already exists; this is only logged,
                // and copying continues.
                if (!file.mkdir())
                    Log.d("mkdir", "can't make folder")
                for (fileName in fileNames) {
                    copyFilesFromAssets(
                        mContext,
                        "$oldPath/$fileName",
                        "$newPath/$fileName"
                    )
                }
            } else { //如果是文件
                // use closes both streams, also when opening the output or copying fails.
                mContext.assets.open(oldPath).use { `is` ->
                    FileOutputStream(File(newPath)).use { fos ->
                        val buffer = ByteArray(1024)
                        var byteCount: Int = 0
                        // read returns the count of bytes read, or -1 at end of stream, and only
                        // that many bytes are written each round.
                        while (`is`.read(buffer).also { byteCount = it } != -1) { //循环从输入流读取 buffer字节
                            fos.write(buffer, 0, byteCount) //将读取的输入流写入到输出流
                        }
                        fos.flush() //刷新缓冲区
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the file's bytes, read in 1024-byte chunks. A missing file and a read failure both
     * return a one-byte array rather than null, so callers cannot tell them apart by nullness.
     */
    fun readFileByBytes(filePath: String?): ByteArray {
        val aFile = File(filePath)
        if (!aFile.exists()) {
            return ByteArray(1)
        }
        // The buffer starts at the file's length to avoid growing it while reading.
        val b = ByteArrayOutputStream(aFile.length().toInt())
        var bi: BufferedInputStream? = null
        try {
            bi = BufferedInputStream(FileInputStream(aFile))
            val buf = ByteArray(1024)
            var bytes = 0
            while (bi.read(buf, 0, 1024).also { bytes = it } != -1) {
                b.write(buf, 0, bytes)
            }
            val data = b.toByteArray()
            try {
                bi.close()
                b.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return data
        } catch (e: Exception) {
            try {
                bi?.close()
                b.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
        return ByteArray(1)
    }

    /**
     * 获得一个100%质量的jpg格式byte文件
     */
    fun get100JPGBtyes(bitmap: Bitmap): ByteArray {
        var result: ByteArray? = null
        try {
            val out = ByteArrayOutputStream()
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                result = out.toByteArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (result == null) {
            result = ByteArray(0)
        }
        return result
    }


    /**
     * 创建一个以时间戳为文件名称的文件
     */
    fun getTimestampSaveFile(context: Context): File {
        val fileName = "pic" + System.currentTimeMillis() + ".jpg"
        return File(context.filesDir, fileName)
    }

    /**
     * 将Base64字串保存为wt.lsc文件
     */
    fun writeTxtToFile(
        context: Context?,
        strContent: String?
    ) {
        val filePath: String =
            Environment.getExternalStorageDirectory().absolutePath + File.separator + "AndroidWT" + File.separator
        val fileName = "wt.lsc"
        makeFilePath(filePath, fileName)
        val strFilePath = filePath + fileName
        try {
            //如果原文件存在则删除
            deleteSingleFile(strFilePath)
            val file = File(strFilePath)
            if (!file.exists()) {
                Log.d(
                    "TestFile",
                    "Create the file:$strFilePath"
                )
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            val raf =
                RandomAccessFile(file, "rwd")
            // After the file is recreated its length is 0, so this seek leaves the write at the
            // start.
            raf.seek(file.length())
            //解码Base64
            val decoder = BASE64Decoder()
            val bArray = decoder.decodeBuffer(strContent)
            raf.write(bArray)
            raf.close()
        } catch (e: Exception) {
            Log.e("TestFile", "Error on write File:$e")
        }
    }


    /**
     * 删除单个文件
     * @param filePathName   要删除的文件的文件名
     */
    private fun deleteSingleFile(filePathName: String) {
        val file = File(filePathName)
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile) {
            if (file.delete()) {
                LogUtil.E(
                    TAG,
                    "Copy_Delete.deleteSingleFile: 删除单个文件$filePathName"
                            + "成功！"
                )
            } else {
                LogUtil.E(TAG, "删除单个文件$filePathName" + "失败！")
            }
        } else {
            LogUtil.E(TAG, "删除单个文件失败：$filePathName" + "不存在！")
        }
    }

    /**
     * 生成文件
     */
    private fun makeFilePath(filePath: String, fileName: String): File? {
        var file: File? = null
        makeRootDirectory(filePath)
        try {
            file = File(filePath + fileName)
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file
    }

    /**
     * 生成文件夹
     */
    private fun makeRootDirectory(filePath: String) {
        var file: File?
        try {
            file = File(filePath)
            if (!file.exists()) {
                // mkdir creates a single level, so the folder is made only when its parent already
                // exists.
                file.mkdir()
            }
        } catch (e: Exception) {
            Log.i("error:", e.toString() + "")
        }
    }

}
