/*
 * Loads a raw Android resource fully into a byte array. It returns null on any failure, after
 * printing the stack trace.
 */
package us.renbenix.prettifyengine.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

public class FileReadUtils {

    public static  byte[] getFileContent(Context context, int res) {
        FileInputStream input = null;
        try {
            AssetFileDescriptor fd = context.getResources().openRawResourceFd(res);
            input = fd.createInputStream();
            // The buffer size comes from available() and is treated as the resource's full length.
            int size = input.available();
            byte[] data = new byte[size];
            int pos = 0;
            while (pos < data.length) {
                // read may return fewer bytes than asked for, so the loop keeps going until the
                // buffer is full or the stream ends.
                int nread = input.read(data, pos, data.length - pos);
                if (nread < 0) {
                    break;
                }
                pos += nread;
            }
            // A short read becomes an exception that the catch below turns into a null result.
            if (pos != data.length) {
                throw new IOException("Could not completely read file " );
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            // The stream is closed on both the success and failure paths.
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }
}
