/*
 * Opens the named asset through the shared app context held by JieResource and copies it into
 * memory in 8 KB chunks before decoding, so JieResource must be initialised first.
 */
package com.evsafen.ui.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class JieIOTools {

    /**
     * The whole asset as UTF-8 text; an unreadable asset throws an IllegalStateException.
     */
    public static String readAssets(String fileName) {
        try (InputStream input = JieResource.getContext().getAssets().open(fileName)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, which ends the loop; the buffer is never
            // empty, so a 0 result cannot occur.
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            // Decoding only after every byte is collected keeps a multi-byte UTF-8 character that
            // spans two chunks intact.
            return output.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read asset " + fileName, e);
        }
    }
}
