/*
 * Reads stored field text back as a java.sql.Timestamp, reusing LuceneDateStrategy for indexing
 * and terms. Timestamp's nanosecond part is not carried through the stored text; only milliseconds
 * survive.
 */
package org.telrovik.lucene.type;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.lucene.document.Fieldable;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

/**
 * Default java.sql.Timestamp strategy.
 * 
 */
@LuceneFieldStrategyType(Timestamp.class)
public class LuceneSqlTimestampStrategy extends LuceneDateStrategy {

    private final boolean original;

    private final String format;

    /**
     * Constructor.
     * 
     * @param config
     *            LucenePropertyConfig.
     */
    public LuceneSqlTimestampStrategy(LucenePropertyConfig config) {
        super(config);
        this.format = config.getFormat();
        // An empty pattern means the stored text is parsed as a millisecond count with
        // Long.parseLong.
        this.original = format.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getValue(Fieldable field) {
        String v = field.stringValue();
        if (original) {
            return (T) new Timestamp(Long.parseLong(v));
        } else {
            DateFormat format = new SimpleDateFormat(this.format);
            // A new SimpleDateFormat per call because it is not thread-safe; a null result from
            // text that fails to parse makes getTime throw.
            Date date = format.parse(v, new ParsePosition(0));
            return (T) new Timestamp(date.getTime());
        }
    }
}
