package org.telrovik.io;

import java.io.Closeable;

/**
 * A Closeable that can also tell whether it has been closed.
 */
public interface Closable extends Closeable {

    boolean isClosed();

}
