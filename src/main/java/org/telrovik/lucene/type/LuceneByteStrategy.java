/*
 * Reads byte fields back from text, plainly or through a configured DecimalFormat pattern, and
 * overrides toInt to widen Byte values to int.
 */
package org.telrovik.lucene.type;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import org.apache.lucene.document.Fieldable;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

@LuceneFieldStrategyType(Byte.class)
public class LuceneByteStrategy extends LuceneIntegerStrategy {

    private final boolean original;

    private final String format;

    public LuceneByteStrategy(LucenePropertyConfig config) {
        super(config);
        format = config.getFormat();
        original = format.isEmpty();
    }

    @Override
    public <T> T getValue(Fieldable field) {
        final String v = field.stringValue();
        if (original) {
            return (T) Byte.valueOf(v);
        }
        final DecimalFormat format = new DecimalFormat(this.format);
        format.setParseBigDecimal(true);
        final BigDecimal d = (BigDecimal) format.parse(v, new ParsePosition(0));
        // byteValue narrows like a cast, so a parsed 300 becomes 44 and a fraction is dropped;
        // unparseable text yields 0.
        return (T) Byte.valueOf( d != null ? d.byteValue() : 0);
    }

    protected int toInt(Object value) {
        // Null maps to 0; byte -5 widens to int -5.
        return (value != null ? ((Byte) value).byteValue() : 0);
    }
}
