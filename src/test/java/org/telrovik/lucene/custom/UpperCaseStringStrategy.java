package org.telrovik.lucene.custom;

import org.telrovik.lucene.descriptor.LucenePropertyConfig;
import org.telrovik.lucene.type.LuceneFieldStrategyType;
import org.telrovik.lucene.type.LuceneStringStrategy;

/**
 * A caller's own String strategy: it writes text in upper case.
 */
@LuceneFieldStrategyType(String.class)
public class UpperCaseStringStrategy extends LuceneStringStrategy {

    public UpperCaseStringStrategy(LucenePropertyConfig config) {
        super(config);
    }

    @Override
    protected String toString(Object value) {
        return super.toString(value).toUpperCase();
    }
}
