/*
 * Maps a Long property to a Lucene field and a search term, and reads it back, with the mode
 * chosen once from the configured format. An empty format selects Lucene's numeric long encoding.
 * Any other pattern makes every value plain text from a DecimalFormat. All three public methods
 * branch on the same flag, so indexing, lookup and reading stay consistent.
 */
package org.telrovik.lucene.type;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.Term;
import org.apache.lucene.util.NumericUtils;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

/**
 * Default Long strategy.
 * 
 */
@LuceneFieldStrategyType(Long.class)
public class LuceneLongStrategy implements LuceneFieldStrategy {

    private final String name;

    private final Field.Store store;

    private final Field.Index index;

    private final boolean original;

    private final String format;

    /**
     * Constructor.
     * 
     * @param config
     *            LucenePropertyConfig.
     */
    public LuceneLongStrategy(LucenePropertyConfig config) {
        this.name = config.getName();
        this.store = config.getStore();
        this.index = config.getIndex();
        this.format = config.getFormat();
        // An empty pattern means numeric mode; a null format from the config throws here.
        this.original = format.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Fieldable getField(Object value) {
        if (original) {
            // Any index mode except Field.Index.NO becomes true, since NumericField only takes on
            // or off.
            boolean index = this.index != Field.Index.NO;
            NumericField f = new NumericField(name, store, index);
            f.setLongValue(toLong(value));
            return f;
        } else {
            // A fresh DecimalFormat per call, because instances are not thread-safe; pattern
            // "#,##0" writes 1234567 as "1,234,567".
            NumberFormat format = new DecimalFormat(this.format);
            return new Field(name, format.format(toLong(value)), store, index);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getValue(Fieldable field) {
        String v = field.stringValue();
        if (original) {
            return (T) Long.valueOf(v);
        } else {
            DecimalFormat format = new DecimalFormat(this.format);
            format.setParseBigDecimal(true);
            // BigDecimal parsing avoids double rounding of large longs; longValue drops any
            // fraction, and unparsable text gives null, which maps to 0.
            BigDecimal d = (BigDecimal) format.parse(v, new ParsePosition(0));
            return (T) Long.valueOf(d != null ? d.longValue() : 0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Term getTerm(Object value) {
        if (original) {
            // Matches the full-precision term NumericField writes, so an exact TermQuery hits the
            // indexed value.
            return new Term(name, NumericUtils.longToPrefixCoded(toLong(value)));
        } else {
            return new Term(name, new DecimalFormat(format).format(toLong(value)));
        }
    }

    /**
     * Get long value.
     * 
     * @param value
     *            Long.
     * @return long.
     */
    protected long toLong(Object value) {
        // A null value is treated as 0; a non-Long value throws ClassCastException.
        return (value != null) ? ((Long) value).longValue() : 0L;
    }
}
