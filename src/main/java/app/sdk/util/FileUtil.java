/*
 * Reads and writes whole files as UTF-8 text and deletes single files, turning I/O errors into
 * return values instead of exceptions. closeQuietly is also used by HttpUtil to release streams in
 * finally blocks.
 */
package app.sdk.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    public FileUtil() {
    }

    /**
     * Missing parent directories and the file itself are created first; the log lines only report
     * success. The stream opens in overwrite mode, so old content is replaced. The method returns
     * true only after the write and flush finish, and the stream is closed in finally either way.
     */
    public static boolean writeText(File file, String text) {
        if (file != null && text != null) {
            FileOutputStream os = null;

            boolean success;
            try {
                if (!file.exists()) {
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists() && dir.mkdirs()) {
                        Log.i("rn_sdk", "make dirs successfully");
                    }

                    if (file.createNewFile()) {
                        Log.i("rn_sdk", "create file successfully");
                    }
                }

                os = new FileOutputStream(file);
                os.write(text.getBytes("utf-8"));
                os.flush();
                success = true;
                return success;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                closeQuietly(os);
            }

            return success;
        } else {
            return false;
        }
    }

    /**
     * Returns "" for a null or missing file, an empty file, or a read error, so callers cannot
     * tell these cases apart from empty content. The file is copied in 2048-byte chunks until read
     * returns -1 and is decoded once at the end, so a multibyte character split across two chunks
     * stays intact.
     */
    public static String readText(File file) {
        if (file != null && file.exists()) {
            InputStream inputStream = null;
            ByteArrayOutputStream os = null;
            String resultStr = "";

            String result;
            try {
                inputStream = new FileInputStream(file);
                os = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];

                int count;
                while((count = inputStream.read(buf)) != -1) {
                    os.write(buf, 0, count);
                }

                os.flush();
                byte[] data = os.toByteArray();
                if (data != null && data.length > 0) {
                    resultStr = new String(data, "utf-8");
                }

                result = resultStr;
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                result = resultStr;
            } finally {
                closeQuietly(inputStream);
                closeQuietly(os);
            }

            return result;
        } else {
            return "";
        }
    }

    /**
     * A file that is already gone counts as deleted. A directory or a null argument returns false.
     */
    public static boolean deleteFile(File file) {
        if (file != null) {
            if (!file.exists()) {
                return true;
            }
            if (file.isFile()) {
                return file.delete();
            }
        }
        return false;
    }

    /**
     * An IOException on close is printed and dropped, and a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
