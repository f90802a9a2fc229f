/*
 * Maps Float property values to Lucene fields in one of two forms picked by the configured
 * pattern: an empty pattern gives a numeric float field with prefix-coded lookup terms, any other
 * pattern gives DecimalFormat text. All three conversions branch on the same flag, so the term
 * getTerm builds matches what getField indexed.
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

@LuceneFieldStrategyType(Float.class)
public class LuceneFloatStrategy implements LuceneFieldStrategy {

    private final String name;

    private final Field.Store store;

    private final Field.Index index;

    private final boolean original;

    private final String format;

    public LuceneFloatStrategy(LucenePropertyConfig config) {
        name = config.getName();
        store = config.getStore();
        index = config.getIndex();
        format = config.getFormat();
        original = format.isEmpty();
    }

    @Override
    public Fieldable getField(Object value) {
        if (original) {
            // NumericField only distinguishes indexed from not indexed, so every Index value
            // except NO enables indexing.
            final boolean index = (this.index != Field.Index.NO);
            final NumericField f = new NumericField(name, store, index);
            f.setFloatValue(toFloat(value));
            return f;
        }
        final NumberFormat format = new DecimalFormat(this.format);
        // A pattern such as #,##0.0 turns 1234.56f into 1,234.6, and that rounded text is what
        // getValue parses back.
        return new Field(name, format.format(toFloat(value)), store, index);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(Fieldable field) {
        final String v = field.stringValue();
        if (original) {
            return (T) Float.valueOf(v);
        }
        final DecimalFormat format = new DecimalFormat(this.format);
        format.setParseBigDecimal(true);
        final BigDecimal d = (BigDecimal) format.parse(v, new ParsePosition(0));
        // Parse failure gives 0.0f; otherwise BigDecimal.floatValue narrows the parsed number.
        return (T) Float.valueOf(d != null ? d.floatValue() : 0f);
    }

    @Override
    public Term getTerm(Object value) {
        if (original) {
            return new Term(name, NumericUtils.floatToPrefixCoded(toFloat(value)));
        }
        return new Term(name, new DecimalFormat(format).format(toFloat(value)));
    }

    protected float toFloat(Object value) {
        // Null maps to 0; any other value must be a Float or the cast throws ClassCastException.
        return (value != null ? ((Float) value).floatValue() : 0f);
    }
}
