/*
 * Maps Date property values to Lucene fields in one of two encodings chosen by the configured
 * pattern: an empty pattern indexes epoch milliseconds as a numeric long field, otherwise the date
 * is stored as SimpleDateFormat text. getField, getTerm and getValue branch on the same flag, so
 * lookup terms match the indexed form; toLong and toString are the hooks subclasses override.
 */
package org.telrovik.lucene.type;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.Term;
import org.apache.lucene.util.NumericUtils;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

@LuceneFieldStrategyType(Date.class)
public class LuceneDateStrategy implements LuceneFieldStrategy {

    private final String name;

    private final Field.Store store;

    private final Field.Index index;

    private final boolean original;

    private final String format;

    public LuceneDateStrategy(LucenePropertyConfig config) {
        name =  config.getName();
        store = config.getStore();
        index = config.getIndex();
        format = config.getFormat();
        original = format.isEmpty();
    }

    @Override
    public Fieldable getField(Object value) {
        if (original) {
            // NumericField takes only an indexed flag, so any Index value other than NO turns
            // indexing on.
            final boolean index = (this.index != Field.Index.NO);
            final NumericField field = new NumericField(name, store, index);
            field.setLongValue(toLong(value));
            return field;
        }
        return new Field(name, toString(value), store, index);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(Fieldable field) {
        final String v = field.stringValue();
        if (original) {
            return (T) new Date(Long.parseLong(v));
        }
        final DateFormat format = new SimpleDateFormat(this.format);
        // Text that does not parse at position 0 yields null.
        return (T) format.parse(v, new ParsePosition(0));
    }

    @Override
    public Term getTerm(Object value) {
        if (original) {
            // Prefix coding at full precision matches the term the numeric field indexes for the
            // exact value.
            return new Term(name, NumericUtils.longToPrefixCoded(toLong(value)));
        }
        return new Term(name, toString(value));
    }

    protected long toLong(Object value) {
        return (value != null ? ((Date) value).getTime() : 0L);
    }

    protected String toString(Object value) {
        // Null or a non-Date value is formatted as the epoch.
        final Date v = value instanceof Date ? (Date) value : new Date(0);
        return new SimpleDateFormat(format).format(v);
    }
}
