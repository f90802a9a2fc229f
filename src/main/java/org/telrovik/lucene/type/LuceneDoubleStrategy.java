/*
 * Maps Double property values to Lucene fields: with an empty pattern as a numeric double field
 * searched by prefix-coded terms, otherwise as DecimalFormat text. getField, getTerm and getValue
 * make the same choice, so a lookup term matches the indexed form.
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

@LuceneFieldStrategyType(Double.class)
public class LuceneDoubleStrategy implements LuceneFieldStrategy {

    private final String name;

    private final Field.Store store;

    private final Field.Index index;

    private final boolean original;

    private final String format;

    public LuceneDoubleStrategy(LucenePropertyConfig config) {
        name = config.getName();
        store = config.getStore();
        index = config.getIndex();
        format = config.getFormat();
        original = format.isEmpty();
    }

    @Override
    public Fieldable getField(Object value) {
        if (original) {
            // Any Index value other than NO makes the numeric field indexed.
            final boolean index = (this.index != Field.Index.NO);
            final NumericField f = new NumericField(name, store, index);
            f.setDoubleValue(toDouble(value));
            return f;
        }
        final NumberFormat format = new DecimalFormat(this.format);
        // Formatting can round, e.g. pattern 0.00 turns 3.14159 into 3.14, which is also the value
        // read back.
        return new Field(name, format.format(toDouble(value)), store, index);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(Fieldable field) {
        final String v = field.stringValue();
        if (original) {
            return (T) Double.valueOf(v);
        }
        final DecimalFormat format = new DecimalFormat(this.format);
        format.setParseBigDecimal(true);
        final BigDecimal d = (BigDecimal) format.parse(v, new ParsePosition(0));
        // Unparseable text yields 0.0 rather than null.
        return (T) Double.valueOf(d != null ? d.doubleValue() : 0d);
    }

    @Override
    public Term getTerm(Object value) {
        if (original) {
            return new Term(name, NumericUtils.doubleToPrefixCoded(toDouble(value)));
        }
        // Uses the same pattern as getField so the exact-match term equals the stored text;
        // DecimalFormat follows the default locale, so writing and querying need the same one.
        return new Term(name, new DecimalFormat(format).format(toDouble(value)));
    }

    protected double toDouble(Object value) {
        return (value != null ? ((Double) value).doubleValue() : 0d);
    }
}
