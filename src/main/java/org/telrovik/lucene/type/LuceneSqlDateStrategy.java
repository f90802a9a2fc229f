/*
 * Turns stored field text back into a java.sql.Date; field creation and term building are
 * inherited from LuceneDateStrategy. Only getValue is replaced, so results carry the SQL type.
 */
package org.telrovik.lucene.type;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import org.apache.lucene.document.Fieldable;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

/**
 * Default java.sql.Date strategy.
 * 
 */
@LuceneFieldStrategyType(Date.class)
public class LuceneSqlDateStrategy extends LuceneDateStrategy {

    private final boolean original;

    private final String format;

    /**
     * Constructor.
     * 
     * @param config
     *            LucenePropertyConfig.
     */
    public LuceneSqlDateStrategy(LucenePropertyConfig config) {
        super(config);
        this.format = config.getFormat();
        // An empty format means the stored text is a millisecond count; otherwise it is text in
        // this SimpleDateFormat pattern.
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
            return (T) new Date(Long.parseLong(v));
        } else {
            DateFormat format = new SimpleDateFormat(this.format);
            // A fresh SimpleDateFormat on each call because the class is not thread-safe; text
            // that does not match the pattern makes parse return null, and getTime then throws.
            java.util.Date date = format.parse(v, new ParsePosition(0));
            return (T) new Date(date.getTime());
        }
    }
}
