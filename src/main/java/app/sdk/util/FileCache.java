/*
 * Reads, writes and deletes text files in the app's private files directory, handing the file work
 * to FileUtil once a non-null context and non-empty file name are confirmed. The per-key utilities
 * in this package store their values through it.
 */
package app.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class FileCache {
    /**
     * 写入文件(保存在内部存储/data/data/package-name/files/filename)
     */
    public static boolean writeFile(Context context, String fileName, String message) {
        // A null or empty message is refused, so an empty value is never persisted and later reads
        // as missing instead.
        if (null == context || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(message)) {
            return false;
        }
        File file = new File(context.getFilesDir(), fileName);
        return FileUtil.writeText(file, message);
    }

    /**
     * 读取文件中内容
     *
     * @return 文件内容
     */
    public static String readFile(Context context, String fileName) {
        String result = "";
        if (null == context || TextUtils.isEmpty(fileName)) {
            return result;
        }
        File file = new File(context.getFilesDir(), fileName);
        return FileUtil.readText(file);
    }

    public static boolean deleteFile(Context context, String fileName) {
        if (null == context || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(context.getFilesDir(), fileName);
        return FileUtil.deleteFile(file);
    }

}
