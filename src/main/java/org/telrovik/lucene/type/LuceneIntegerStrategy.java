/*
 * Maps an Integer property to a Lucene field and a search term, and reads it back, in one of two
 * modes fixed at construction. With an empty format it uses Lucene's numeric encoding. Otherwise
 * each value is written and looked up as text from a DecimalFormat built on the pattern. getField,
 * getTerm and getValue all branch on the same flag, so a term built for a value equals what was
 * indexed for it.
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
 * Default Integer strategy.
 * 
 */
@LuceneFieldStrategyType(Integer.class)
public class LuceneIntegerStrategy implements LuceneFieldStrategy {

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
    public LuceneIntegerStrategy(LucenePropertyConfig config) {
        this.name = config.getName();
        this.store = config.getStore();
        this.index = config.getIndex();
        this.format = config.getFormat();
        // An empty pattern selects numeric mode; config.getFormat() must not return null, or this
        // line throws.
        this.original = format.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Fieldable getField(Object value) {
        if (original) {
            // NumericField takes a boolean for indexing, so any mode other than Field.Index.NO
            // turns indexing on.
            boolean index = this.index != Field.Index.NO;
            NumericField f = new NumericField(name, store, index);
            f.setIntValue(toInt(value));
            return f;
        } else {
            // A new DecimalFormat per call because DecimalFormat is not thread-safe; pattern
            // "000000", for example, writes 42 as "000042".
            NumberFormat format = new DecimalFormat(this.format);
            return new Field(name, format.format(toInt(value)), store, index);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getValue(Fieldable field) {
        String v = field.stringValue();
        if (original) {
            return (T) Integer.valueOf(v);
        } else {
            DecimalFormat format = new DecimalFormat(this.format);
            format.setParseBigDecimal(true);
            // Parsing to BigDecimal and then calling intValue drops any fraction, so "12.7" gives
            // 12; text the pattern cannot parse yields null and maps to 0.
            BigDecimal d = (BigDecimal) format.parse(v, new ParsePosition(0));
            return (T) Integer.valueOf(d != null ? d.intValue() : 0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Term getTerm(Object value) {
        if (original) {
            // The full-precision prefix-coded form is the term NumericField indexes for this
            // value, so a TermQuery on it finds exact matches.
            return new Term(name, NumericUtils.intToPrefixCoded(toInt(value)));
        } else {
            return new Term(name, new DecimalFormat(format).format(toInt(value)));
        }
    }

    /**
     * Get int value.
     * 
     * @param value
     *            Integer.
     * @return int.
     */
    protected int toInt(Object value) {
        // Null becomes 0, so a null property is indexed and searched as zero; any value that is
        // not an Integer throws ClassCastException.
        return (value != null) ? ((Integer) value).intValue() : 0;
    }
}
