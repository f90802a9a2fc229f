/*
 * Stores booleans as the texts 1 and 0 in fields without norms.
 */
package org.telrovik.lucene.type;

import org.apache.lucene.document.Fieldable;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

@LuceneFieldStrategyType(Boolean.class)
public class LuceneBooleanStrategy extends LuceneStringStrategy {

    private static final String FALSE = "0";

    private static final String TRUE = "1";

    public LuceneBooleanStrategy(LucenePropertyConfig config) {
        super(config);
    }

    @Override
    public Fieldable getField(Object value) {
        final Fieldable f = super.getField(value);
        f.setOmitNorms(true);
        return f;
    }

    @Override
    public <T> T getValue(Fieldable field) {
        // Only the exact text 1 reads as true; any other stored text, empty included, reads as
        // false.
        return (T) Boolean.valueOf(TRUE.equals(field.stringValue()));
    }

    protected String toString(Object value) {
        // Null is written as 0, so it reads back as false.
        return (value != null && (Boolean) value ? TRUE : FALSE);
    }
}
