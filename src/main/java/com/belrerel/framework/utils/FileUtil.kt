/*
 * Reads a whole text asset into one string, line by line.
 */
package com.belrerel.framework.utils

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader

object FileUtil {
    /**
     * 读取asset目录下文件。
     * @param context context
     * @param fileName fileName
     * @return content
     */
    fun getAssetsFileText(context: Context, fileName: String): String {
        val stringBuilder = StringBuilder()
        //获得assets资源管理器
        val assetManager = context.assets
        //使用IO流读取json文件内容
        val bufferedReader = BufferedReader(InputStreamReader(assetManager.open(fileName)))
        // forEachLine drops line breaks, so "a", "b" become "ab". A missing asset makes open throw
        // IOException, and use closes the reader even on failure.
        bufferedReader.use { reader -> reader.forEachLine { stringBuilder.append(it) } }
        bufferedReader.close()
        return stringBuilder.toString()
    }
}
