/*
 * Stores a single Character as text in a norm-free field, optionally rendered through a
 * String.format pattern.
 */
package org.telrovik.lucene.type;

import org.apache.lucene.document.Fieldable;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

@LuceneFieldStrategyType(Character.class)
public class LuceneCharacterStrategy extends LuceneStringStrategy {

    /**
     * A space stands in for null values and for empty stored text.
     */
    private static final Character EMPTY = 0x20;

    private final boolean original;

    private final String format;

    public LuceneCharacterStrategy(LucenePropertyConfig config) {
        super(config);
        format = config.getFormat();
        original = format.isEmpty();
    }

    @Override
    public Fieldable getField(Object value) {
        final Fieldable f = super.getField(value);
        f.setOmitNorms(true);
        return f;
    }

    @Override
    public <T> T getValue(Fieldable field) {
        final String v = field.stringValue();
        // Only the first char is read, so a pattern that prefixes text, such as "[%c]", reads back
        // as '['.
        return ( v.isEmpty() ? (T) EMPTY : (T) Character.valueOf(v.charAt(0)));
    }

    protected String toString(Object value) {
        // Any non-null value must be a Character, or the cast throws ClassCastException.
        final Character v = (value != null ? (Character) value : EMPTY);
        if (original) {
            return v.toString();
        }
        return String.format(format, v);
    }
}
