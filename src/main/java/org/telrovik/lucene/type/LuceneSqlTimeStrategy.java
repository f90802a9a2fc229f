/*
 * Reads stored field text back as a java.sql.Time, reusing LuceneDateStrategy for everything else.
 * The mode flag decides whether the text is parsed as epoch milliseconds or with the configured
 * date pattern.
 */
package org.telrovik.lucene.type;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.lucene.document.Fieldable;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

/**
 * Default java.sql.Time strategy.
 * 
 */
@LuceneFieldStrategyType(Time.class)
public class LuceneSqlTimeStrategy extends LuceneDateStrategy {

    private final boolean original;

    private final String format;

    /**
     * Constructor.
     * 
     * @param config
     *            LucenePropertyConfig.
     */
    public LuceneSqlTimeStrategy(LucenePropertyConfig config) {
        super(config);
        this.format = config.getFormat();
        // Read from the same config as the parent so the read-back mode matches how the value was
        // written.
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
            return (T) new Time(Long.parseLong(v));
        } else {
            DateFormat format = new SimpleDateFormat(this.format);
            // A new SimpleDateFormat per call, as instances are not thread-safe; unmatched text
            // yields null, and getTime then throws NullPointerException.
            Date date = format.parse(v, new ParsePosition(0));
            return (T) new Time(date.getTime());
        }
    }
}
