package org.telrovik.lucene.type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation indicating the type of strategy.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LuceneFieldStrategyType {

    /**
     * @return the type to indicate
     */
    public Class<?> value();
}
