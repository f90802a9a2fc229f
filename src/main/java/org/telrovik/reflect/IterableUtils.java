package org.telrovik.reflect;

import java.util.Arrays;

public final class IterableUtils {

    private IterableUtils() {
    }

    public interface Find<T> {
        boolean call(T value);
    }

    public interface Wrap<S, D> {
        D call(S value);
    }

    /**
     * @return the first element that find accepts, or null
     */
    public static <T> T each(T[] values, Find<? super T> find) {
        for (T value : values) {
            if (find.call(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return every element wrapped, in order, in an array of dest's type
     */
    public static <S, D> D[] each(S[] values, Wrap<? super S, ? extends D> wrap, D[] dest) {
        final D[] result = Arrays.copyOf(dest, values.length);
        for (int i = 0; i < values.length; i++) {
            result[i] = wrap.call(values[i]);
        }
        return result;
    }
}
