/*
 * Registers the emotion content provider, writes a small file under the app's files directory and
 * reads it back through a content URI. It also checks that the MIME type follows the file
 * extension, even for a path that does not exist. Finally, it checks that opening a missing file
 * gives no descriptor.
 */
package com.rendalia.ime.emotion;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmotionContentProviderTest {

    @Test
    public void servesEmotionFilesReadOnly() throws Exception {
        Robolectric.setupContentProvider(EmotionContentProvider.class, EmotionContentProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The file must exist before the URI is opened, so its parent folders are created first.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "emotion/smile.png");
        png.getParentFile().mkdirs();
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(bytes);
        }

        // The URI is built from the absolute path, and the file is then read through the resolver
        // rather than directly.
        Uri uri = EmotionContentProvider.buildUri(png.getAbsolutePath());
        assertEquals("image/png", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            // A byte-for-byte comparison with what was written.
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // This path does not exist, so the type comes from the name alone.
        assertEquals("image/gif", resolver.getType(EmotionContentProvider.buildUri("/x/wink.gif")));
        // A missing file yields null rather than an exception.
        assertNull(resolver.openFileDescriptor(EmotionContentProvider.buildUri(png.getParent() + "/none.png"), "r"));
    }
}
