/*
 * Handles Short properties by reusing the Integer strategy. getField and getTerm are inherited and
 * reach the value through the overridden toInt, so shorts are indexed exactly as ints. Only
 * getValue differs, narrowing the stored text back to a Short.
 */
package org.telrovik.lucene.type;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import org.apache.lucene.document.Fieldable;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

/**
 * Default Short strategy.
 * 
 */
@LuceneFieldStrategyType(Short.class)
public class LuceneShortStrategy extends LuceneIntegerStrategy {

    private final boolean original;

    private final String format;

    /**
     * Constructor.
     * 
     * @param config
     *            LucenePropertyConfig.
     */
    public LuceneShortStrategy(LucenePropertyConfig config) {
        super(config);
        this.format = config.getFormat();
        // Format and mode are read again here because the parent keeps its own copies private.
        this.original = format.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getValue(Fieldable field) {
        String v = field.stringValue();
        if (original) {
            return (T) Short.valueOf(v);
        } else {
            DecimalFormat format = new DecimalFormat(this.format);
            format.setParseBigDecimal(true);
            BigDecimal d = (BigDecimal) format.parse(v, new ParsePosition(0));
            // Narrowing keeps the low 16 bits, so "40000" comes back as -25536; unparsable text
            // gives 0.
            return (T) Short.valueOf(d != null ? d.shortValue() : 0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int toInt(Object value) {
        return (value != null) ? ((Short) value).shortValue() : 0;
    }
}
