/*
 * Declares SLF4J markers, one for each kind of operation from opening and listing to closing and
 * destroying. Each is made once through MarkerFactory and shared as a constant, for log calls to
 * pass along with their message.
 */
package org.telrovik.log;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Markers that tag log lines by the kind of operation they report.
 */
public final class GenericMarker {

    public static final Marker FAILED_TO_INITIALIZE = MarkerFactory.getMarker("FAILED_TO_INITIALIZE");

    public static final Marker CANCEL = MarkerFactory.getMarker("CANCEL");

    public static final Marker OPEN = MarkerFactory.getMarker("OPEN");

    public static final Marker ADD = MarkerFactory.getMarker("ADD");

    public static final Marker CHANGE = MarkerFactory.getMarker("CHANGE");

    public static final Marker DELETE = MarkerFactory.getMarker("DELETE");

    public static final Marker CLOSE = MarkerFactory.getMarker("CLOSE");

    public static final Marker LIST = MarkerFactory.getMarker("LIST");

    public static final Marker SHOW = MarkerFactory.getMarker("SHOW");

    public static final Marker DESTROY = MarkerFactory.getMarker("DESTROY");

    /**
     * No instances are made; only the constants are used.
     */
    private GenericMarker() {
    }
}
