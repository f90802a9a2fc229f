package org.telrovik.log;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * @return the name of the class that called the method calling this one
     */
    public static String getCallingClassName() {
        // [0] this method, [1] the method calling it, [2] that method's caller
        return new Throwable().getStackTrace()[2].getClassName();
    }
}
