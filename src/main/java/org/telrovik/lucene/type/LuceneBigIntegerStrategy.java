/*
 * Converts BigInteger property values to and from field text, plainly or through a configured
 * DecimalFormat pattern.
 */
package org.telrovik.lucene.type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import org.apache.lucene.document.Fieldable;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

@LuceneFieldStrategyType(BigInteger.class)
public class LuceneBigIntegerStrategy extends LuceneStringStrategy {

    private final boolean original;

    private final String format;

    public LuceneBigIntegerStrategy(LucenePropertyConfig config) {
        super(config);
        format = config.getFormat();
        original = format.isEmpty();
    }

    @Override
    public <T> T getValue(Fieldable field) {
        final String v = field.stringValue();
        if (original) {
            // Reads through BigDecimal, so fractional text such as 12.9 becomes 12, truncated
            // toward zero.
            return (T) new BigDecimal(v).toBigInteger();
        }
        final DecimalFormat format = new DecimalFormat(this.format);
        format.setParseBigDecimal(true);
        final BigDecimal d = (BigDecimal) format.parse(v, new ParsePosition(0));
        return (T) d.toBigInteger();
    }

    protected String toString(final Object value) {
        // Null is stored as zero; any other value must be a BigInteger or the cast throws
        // ClassCastException.
        final BigInteger v = (value != null ? (BigInteger) value : BigInteger.ZERO);
        if (original) {
            return v.toString();
        }
        // Pattern "#,##0" turns 1234567 into 1,234,567, which getValue parses back through
        // BigDecimal.
        return new DecimalFormat(format).format(v);
    }
}
