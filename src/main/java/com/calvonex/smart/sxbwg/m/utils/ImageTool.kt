/*
 * Builds thumbnail URLs on the thumbnail base URL from a source path. The path is hashed with MD5
 * and also Base64-encoded. The target size is the screen size in pixels divided by the given
 * scales. The URL carries two characters of the hash string, then width, height, type and the
 * encoded path.
 */
package com.calvonex.smart.sxbwg.m.utils

import android.util.Base64
import com.calvonex.smart.sxbwg.m.base.App
import com.calvonex.smart.sxbwg.m.base.BASE_URL_THUMB_IMG
import java.security.MessageDigest

/**
 * 缩略图处理工具
 */
object ImageTool {
    fun getUrl(src: String, widthScale: Int, heightScale: Int): String {
        return getUrl(src, widthScale, heightScale, 0x21)
    }

    /**
     * 获取缩略图处理后的路径
     * @param src 原图路径
     * @param widthScale 宽度缩放比例，对应物理屏幕宽度
     * @param heightScale 高度缩放比例，对应物理屏幕高度
     * @param type 处理类型
     */
    fun getUrl(src: String, widthScale: Int, heightScale: Int, type: Int): String {
        val app = App.instance.applicationContext
        val resources = app.resources
        val dm = resources.displayMetrics
        // Integer division: a 1080-pixel-wide screen with widthScale 3 gives 360. A scale of 0
        // throws ArithmeticException.
        val width = dm.widthPixels / widthScale
        val height = dm.heightPixels / heightScale

        val md5 = getMD5(src).trim()
        // NO_WRAP keeps the encoding on one line, whatever the length of the source path.
        val base64 = getBase64(src).trim()


        // md5[0] and md5[3] are characters of the decimal digest string. For example, leading
        // bytes -12 and 5 give "-125", so index 0 is '-' and index 3 is '5'.
        return "${BASE_URL_THUMB_IMG}/${md5[0]}/${md5[3]}/${width}/${height}/${type}/${base64}.auto.png"
    }

    private fun getMD5(src: String): String {
        val encoder = MessageDigest.getInstance("MD5")
        encoder.update(src.toByteArray())
        return encoder.digest().getString()
    }

    //标准base64
    private fun getBase64(src: String): String {
        return android.util.Base64.encode(src.toByteArray(), Base64.NO_WRAP).toString(Charsets.UTF_8)
    }

    /**
     * Each digest byte is appended as a signed decimal, not as hex. The 16 bytes therefore yield a
     * string of digits and minus signs at least 16 characters long.
     */
    private fun ByteArray.getString(): String {
        val buffer = StringBuffer()
        for (b in this) {
            buffer.append(b)
        }
        return buffer.toString()
    }


}
