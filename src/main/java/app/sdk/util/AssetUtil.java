/*
 * Loads a bundled asset as UTF-8 text. It returns an empty string when the context or path is
 * missing, when the stream reports nothing available, when the file is empty, or when any read
 * fails. Both streams are closed in the finally block on every path.
 */
package app.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {
    public static String readAssetFile(Context context, String filePath) {
        String content = "";

        if (null == context || TextUtils.isEmpty(filePath)) {
            return content;
        }

        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = context.getAssets().open(filePath);
            // is.available(): returns an estimate of the number of bytes that can be read (or skipped over)
            // from this input stream without blocking by the next invocation of a method for this input stream.
            if (null != is && is.available() > 0) {
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];
                int rdSize = 0;
                // Copies in 2048-byte chunks until read returns -1, writing only the rdSize bytes
                // each read actually filled.
                while ((rdSize = is.read(buf)) != -1) {
                    bos.write(buf, 0, rdSize);
                }
                bos.flush();
                byte[] bytes = bos.toByteArray();
                if (null != bytes && bytes.length > 0) {
                    content = new String(bytes, "utf-8");
                }
            }
        } catch (Exception e) {
            Log.e("rn_sdk", "exception:" + e);
            e.printStackTrace();
            content = "";
        } finally {
            // Each stream is closed in its own try, so a failing close on one still lets the other
            // close.
            if(bos != null) {
                try {
                    bos.close();
                } catch(IOException e2){
                    e2.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

}
