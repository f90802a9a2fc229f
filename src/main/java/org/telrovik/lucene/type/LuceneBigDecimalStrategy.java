/*
 * Converts BigDecimal property values to and from field text, either as plain decimal text or,
 * when a format pattern is configured, through DecimalFormat.
 */
package org.telrovik.lucene.type;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import org.apache.lucene.document.Fieldable;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;
import org.telrovik.lucene.descriptor.LucenePropertyDesc;

@LuceneFieldStrategyType(BigDecimal.class)
public class LuceneBigDecimalStrategy extends LuceneStringStrategy {

    private final boolean original;

    private final String format;

    public LuceneBigDecimalStrategy(LucenePropertyDesc<?> config) {
        super(config);
        format = config.getFormat();
        // An empty pattern selects the plain BigDecimal text form for both writing and reading.
        original = format.isEmpty();
    }

    public LuceneBigDecimalStrategy(LucenePropertyConfig config) {
        super(config);
        format = config.getFormat();
        original = format.isEmpty();
    }

    @Override
    public <T> T getValue(Fieldable field) {
        if (original) {
            return (T) new BigDecimal(field.stringValue());
        }
        final DecimalFormat format = new DecimalFormat(this.format);
        format.setParseBigDecimal(true);
        // Parsing yields a BigDecimal holding the digits that formatting printed; text that does
        // not parse at position 0 yields null.
        return (T) format.parse(field.stringValue(), new ParsePosition(0));
    }

    protected String toString(Object value) {
        final BigDecimal v;
        if (value instanceof Number) {
            // Any Number goes through its own text, e.g. Integer 5 becomes 5 and Double 0.1
            // becomes 0.1; anything else, null included, is stored as zero.
            v = new BigDecimal(value.toString());
        } else {
            v = BigDecimal.ZERO;
        }
        if (original) {
            return v.toString();
        }
        return new DecimalFormat(format).format(v);
    }
}
