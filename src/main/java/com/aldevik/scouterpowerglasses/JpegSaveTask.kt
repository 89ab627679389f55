package com.aldevik.scouterpowerglasses

import android.graphics.Bitmap

import java.io.OutputStream

/**
 * 把图片以 JPEG 格式写入输出流, 然后关闭流并回收图片.
 */
class JpegSaveTask
/**
 * @param     bitmap bitmap
 * @param     os     output stream
 */
(private val bitmap: Bitmap, private val os: OutputStream) : Runnable {

    override fun run() {
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)
            os.flush()
        } finally {
            os.close()
            // Recycled only after the stream is closed; the bitmap must not be drawn afterwards.
            bitmap.recycle()
        }
    }


}
