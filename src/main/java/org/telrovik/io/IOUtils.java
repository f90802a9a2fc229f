package org.telrovik.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

public final class IOUtils {

    /**
     * Room for two chars, so a whole surrogate pair can be pushed back.
     */
    private static final int PUSHBACK_SIZE = 2;

    private IOUtils() {
    }

    /**
     * Closes c, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // ignored
        }
    }

    public static PushbackReader toPushbackReader(Reader reader) {
        return new PushbackReader(reader, PUSHBACK_SIZE);
    }
}
