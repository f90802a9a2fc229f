/*
 * Reuses the Date field handling for Calendar values by overriding toLong and toString, which the
 * inherited getField and getTerm call, and rebuilds a Calendar on read.
 */
package org.telrovik.lucene.type;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.lucene.document.Fieldable;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

@LuceneFieldStrategyType(Calendar.class)
public class LuceneCalendarStrategy extends LuceneDateStrategy {

    private final boolean original;

    private final String format;

    public LuceneCalendarStrategy(LucenePropertyConfig config) {
        super(config);
        format = config.getFormat();
        // Holds its own copy of the pattern state because the LuceneDateStrategy fields are
        // private.
        original = format.isEmpty();
    }

    @Override
    public <T> T getValue(Fieldable field) {
        final Calendar cal = Calendar.getInstance();
        final String v = field.stringValue();
        if (original) {
            // An empty pattern means the field holds epoch milliseconds as text.
            cal.setTimeInMillis(Long.parseLong(v));
            return (T) cal;
        }
        final DateFormat format = new SimpleDateFormat(this.format);
        final Date date = format.parse(v, new ParsePosition(0));
        // Unparseable text yields the epoch rather than null, unlike the Date strategy.
        cal.setTimeInMillis(date != null ? date.getTime() : 0);
        return (T) cal;
    }

    protected long toLong(Object value) {
        // Null maps to 0, the epoch.
        return (value != null ? ((Calendar) value).getTimeInMillis() : 0L);
    }

    protected String toString(Object val) {
        final Calendar cal = val instanceof Calendar ? (Calendar) val : null;
        // Formats in the default time zone, the one getValue parses in.
        final DateFormat format = new SimpleDateFormat(this.format);
        return format.format(cal != null ? cal.getTime() : new Date(0));
    }
}
