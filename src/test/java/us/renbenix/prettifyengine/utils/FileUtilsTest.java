/*
 * Checks FileReadUtils.getFileContent, which returns a raw resource's bytes whole or null, and
 * TextFileReader.readFileToString, which rejoins the lines with LF.
 */
package us.renbenix.prettifyengine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void rawResourceIsReadWholeOrNull() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Reads a framework raw resource; the test expects all 14611 bytes, starting with the Ogg
        // stream marker "OggS".
        byte[] ring = FileReadUtils.getFileContent(ctx,
                ctx.getResources().getIdentifier("fallbackring", "raw", "android"));
        assertEquals(14611, ring.length);
        assertEquals("OggS", new String(ring, 0, 4, StandardCharsets.US_ASCII));
        assertNull(FileReadUtils.getFileContent(ctx,
                ctx.getResources().getIdentifier("loaderror", "raw", "android")));
    }

    @Test
    public void textFileGetsLfLineEnds() throws Exception {
        File file = File.createTempFile("text", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "a\r\nb".getBytes(StandardCharsets.UTF_8));
        // CRLF becomes LF, and the last line gains a \n that the file did not have.
        assertEquals("a\nb\n", TextFileReader.readFileToString(file));
    }
}
