/*
 * Maps property types to LuceneFieldStrategy classes found by scanning packages for classes
 * annotated with LuceneFieldStrategyType. The constructor scans this class's own package and
 * addPackageName adds more, a later registration for the same type replacing the earlier one.
 * getLuceneFieldStrategy tries an exact match before broader matches, and a lock guards the shared
 * map between registration and lookup.
 */
package org.telrovik.lucene.type;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.telrovik.reflect.IterableUtils;
import org.telrovik.reflect.PackageDesc;

/**
 * Factory class to generate the information of {@link LuceneFieldStrategy}.
 *
 */
public class LuceneFieldStrategyFactory {

    public static final String DEFAULT_LUCENE_FIELD_STRATEGY_PACKAGE_NAME = LuceneFieldStrategy.class.getPackage().getName();

    private static final IterableUtils.Find<Class<?>> FILTER = new IterableUtils.Find<Class<?>>() {
        public boolean call(Class<?> value) {
            // Classes must both implement the interface and carry the annotation, so the
            // annotation read at registration is present.
            return LuceneFieldStrategy.class.isAssignableFrom(value) && value.getAnnotation(LuceneFieldStrategyType.class) != null;
        }
    };

    /** Storage area of &#64;{@link LuceneFieldStrategyType} corresponding to the type definition. */
    private final Map<Class<?>, Class<? extends LuceneFieldStrategy>> types;

    private final Lock lock = new ReentrantLock();

    /**
     * Making a Object.
     */
    public LuceneFieldStrategyFactory() {
        this.types = new HashMap<Class<?>, Class<? extends LuceneFieldStrategy>>();
        addPackageName(DEFAULT_LUCENE_FIELD_STRATEGY_PACKAGE_NAME);
    }

    /**
     * Root package information of {@link LuceneFieldStrategy} classes to scan.
     *
     * @param packagePath Root package information to scan
     */
    public void addPackageName(String packagePath) {
        final PackageDesc desc;
        try {
            desc = new PackageDesc(packagePath, FILTER);
        } catch (Exception e) {
            // Scan failures surface as IllegalArgumentException before the map is touched.
            throw new IllegalArgumentException(e);
        }

        try {
            lock.lock();
            for (Class<?> c : desc.getClasses()) {
                types.put(c.getAnnotation(LuceneFieldStrategyType.class).value(), (Class<? extends LuceneFieldStrategy>)c);
            }
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    public Class<? extends LuceneFieldStrategy> getLuceneFieldStrategy(Class<?> type) {
        try {
            lock.lock();

            final Class<? extends LuceneFieldStrategy> c = types.get(type);
            if (c != null) {
                return c;
            }
            // A supertype of String, such as Object or CharSequence, gets the String strategy,
            // which is null if none is registered.
            if (type.isAssignableFrom(String.class)) {
                return types.get(String.class);
            }
            // A supertype of BigDecimal not already matched, such as Number, gets the BigDecimal
            // strategy.
            if (type.isAssignableFrom(BigDecimal.class)) {
                return types.get(BigDecimal.class);
            }
            // Otherwise the first registered type that is a subtype of the requested one wins;
            // HashMap iteration order decides among several.
            for (Class<?> k : types.keySet()) {
                if (type.isAssignableFrom(k)) {
                    return types.get(k);
                }
            }
        } finally {
            lock.unlock();
        }
        throw new UnsupportedOperationException("Unsupported type: " + type);
    }
}
