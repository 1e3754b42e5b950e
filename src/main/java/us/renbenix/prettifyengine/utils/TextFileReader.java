/*
 * Reads a UTF-8 text file into a String line by line, ending every line with '\n'.
 */
package us.renbenix.prettifyengine.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextFileReader {
    public static String readFileToString(File file) throws IOException {
        // The cap of 32767 only limits the builder's starting capacity; longer files are still
        // read in full.
        int max = Short.MAX_VALUE;
        long len = file.length();
        if (len > max) {
            len = max;
        }
        StringBuilder sb = new StringBuilder((int) len);

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops the original line endings, so "\r\n" comes out as "\n", and a
                // last line without a newline gains one.
                sb.append(line).append('\n');
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return sb.toString();
    }
}
