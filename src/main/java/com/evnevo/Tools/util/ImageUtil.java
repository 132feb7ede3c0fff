/*
 * Downloads a URL to a local file unless that file already exists, reading the whole body into
 * memory first and then writing it out in one go. The boolean result is true when the file was
 * already there or was written, and false when any exception was caught.
 */
package com.evnevo.Tools.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    public static boolean downloadImage(String urlRcs, String saveLocation) {
        boolean result = false;
        try {
            File file = new File(saveLocation);
            if (!file.exists()) {
                URL url = new URL(urlRcs);
                URLConnection uc = url.openConnection();
                InputStream raw = uc.getInputStream();
                int contentLength = uc.getContentLength();

                InputStream in = new BufferedInputStream(raw);
                // An unknown length (-1) starts with an 8192-byte buffer that can grow, while a
                // known length sizes it exactly, so a length of 0 reads nothing and writes an
                // empty file.
                byte[] data = new byte[contentLength < 0 ? 8192 : contentLength];
                int bytesRead;
                int offset = 0;
                while (offset < contentLength || contentLength < 0) {
                    // The buffer doubles when full: after 8192 bytes it becomes 16384, then 32768.
                    if (offset == data.length)
                        data = Arrays.copyOf(data, offset * 2);
                    bytesRead = in.read(data, offset, data.length - offset);
                    if (bytesRead == -1)
                        break;
                    offset += bytesRead;
                }
                in.close();

                // With a known length, a stream that ends early is treated as a failure, and the
                // catch below turns it into a false result.
                if (contentLength >= 0 && offset != contentLength) {
                    throw new IOException("Only read " + offset + " bytes; Expected " + contentLength
                            + " bytes");
                }
                FileOutputStream out = new FileOutputStream(saveLocation);
                // Only the first offset bytes are written, since a grown buffer may have unused
                // room at its end.
                out.write(data, 0, offset);
                out.flush();
                out.close();
                Log.d(TAG, "Downloaded [" + urlRcs + "]");
            } else {
                Log.d(TAG, "File exists, skip [" + urlRcs + "]");
            }
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "Error download image from [" + urlRcs + "]" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

}
