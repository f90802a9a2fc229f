/*
 * Tests the per-type strategies that turn bean property values into Lucene fields and back, and
 * the factory that picks one for a type. Values, Formatted and Named declare public annotated
 * fields; fill sets them positionally in the order getFields returns them, and assertFieldsEqual
 * compares every public field by name. roundTrip writes one entity to a fresh index, reads it back
 * by id and closes the searcher and then the index. The tests cover storing values as numbers or
 * dates, as formatted text, and writing null as each type's zero. They also cover choosing a
 * strategy by type, by annotation or by a registered package, and PackageDesc listing the classes
 * inside a jar.
 */
package org.telrovik.lucene.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.lucene.analysis.ngram.NGramTokenizer;
import org.junit.Test;
import org.telrovik.lucene.LuceneIndex;
import org.telrovik.lucene.LuceneIndexSearcher;
import org.telrovik.lucene.custom.UpperCaseStringStrategy;
import org.telrovik.lucene.descriptor.BeanDocumentDesc;
import org.telrovik.lucene.descriptor.BeanLuceneField;
import org.telrovik.reflect.IterableUtils;
import org.telrovik.reflect.PackageDesc;

public class LuceneFieldStrategyTest {

    public static class Values {
        @BeanLuceneField(id = true) public Integer id;
        @BeanLuceneField public String s;
        @BeanLuceneField public Boolean bool;
        @BeanLuceneField public Character c;
        @BeanLuceneField public Byte b;
        @BeanLuceneField public Short sh;
        @BeanLuceneField public Long l;
        @BeanLuceneField public Float f;
        @BeanLuceneField public Double d;
        @BeanLuceneField public BigInteger bi;
        @BeanLuceneField public BigDecimal bd;
        @BeanLuceneField public Date date;
        @BeanLuceneField public Calendar cal;
        @BeanLuceneField public java.sql.Date sqlDate;
        @BeanLuceneField public Time time;
        @BeanLuceneField public Timestamp ts;
    }

    public static class Formatted {
        /**
         * The "000" pattern pads to three digits, so id 7 is written as "007".
         */
        @BeanLuceneField(id = true, format = "000") public Integer id;
        /**
         * The "%c." pattern writes 'x' as "x.".
         */
        @BeanLuceneField(format = "%c.") public Character c;
        @BeanLuceneField(format = "0") public Byte b;
        @BeanLuceneField(format = "#,##0") public Short sh;
        @BeanLuceneField(format = "#,##0") public Long l;
        @BeanLuceneField(format = "0.0#") public Float f;
        @BeanLuceneField(format = "0.00") public Double d;
        @BeanLuceneField(format = "#,##0") public BigInteger bi;
        @BeanLuceneField(format = "0.00") public BigDecimal bd;
        @BeanLuceneField(format = "yyyy-MM-dd HH:mm:ss") public Date date;
        @BeanLuceneField(format = "yyyy-MM-dd HH:mm:ss") public Calendar cal;
        @BeanLuceneField(format = "yyyy-MM-dd") public java.sql.Date sqlDate;
        @BeanLuceneField(format = "HH:mm:ss") public Time time;
        @BeanLuceneField(format = "yyyy-MM-dd HH:mm:ss.SSS") public Timestamp ts;
    }

    public static class Named {
        @BeanLuceneField(id = true) public String id;
        @BeanLuceneField(luceneFieldStrategy = UpperCaseStringStrategy.class) public String title;
    }

    /**
     * The Calendar takes the default time zone; the formatted test later moves it to another zone.
     */
    private static Calendar calendar(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal;
    }

    /** Writes the entity to a new index and reads it back by its id. */
    private static <E> E roundTrip(BeanDocumentDesc<E> desc, E entity, Object id) throws Exception {
        LuceneIndex<E> index = new LuceneIndex<E>(desc);
        index.withWriter(w -> w.addDocument(entity));
        LuceneIndexSearcher<E> s = index.getSearcher();
        try {
            // The finally block closes the searcher and then the index, whether findById returns
            // or throws.
            return s.findById(id);
        } finally {
            s.close();
            index.close();
        }
    }

    private static void assertFieldsEqual(Object expected, Object actual) throws Exception {
        // Each assertion is labelled with the field name, so a failure shows which field differs.
        for (Field f : expected.getClass().getFields()) {
            assertEquals(f.getName(), f.get(expected), f.get(actual));
        }
    }

    private static <E> E fill(E e, Object... values) throws Exception {
        Field[] fields = e.getClass().getFields();
        // values must have at least as many entries as the class has public fields.
        for (int i = 0; i < fields.length; i++) {
            fields[i].set(e, values[i]);
        }
        return e;
    }

    @Test
    public void storesEachTypeAsANumberOrDateAndReadsItBack() throws Exception {
        // The instant has a nonzero millisecond part, so a date type that dropped milliseconds
        // would fail the comparison.
        long now = 1700000000123L;
        Values v = fill(new Values(), 7, "text", true, 'x', (byte) -3, (short) 1200, 1L << 40, 2.5f, 3.25,
                new BigInteger("123456789012345678901"), new BigDecimal("12.50"), new Date(now), calendar(now),
                new java.sql.Date(now), new Time(now), new Timestamp(now));
        // Looks the entity up by its Integer id 7.
        assertFieldsEqual(v, roundTrip(new BeanDocumentDesc<Values>(Values.class), v, 7));
    }

    @Test
    public void storesEachTypeAsFormattedText() throws Exception {
        Formatted v = fill(new Formatted(), 7, 'x', (byte) -3, (short) 1200, 1234567L, 2.5f, 3.25,
                new BigInteger("1234567"), new BigDecimal("12.25"), new Date(1700000000000L),
                calendar(1700000000000L), java.sql.Date.valueOf("2024-05-06"), Time.valueOf("12:34:56"),
                Timestamp.valueOf("2024-05-06 12:34:56.789"));
        BeanDocumentDesc<Formatted> desc = new BeanDocumentDesc<Formatted>(Formatted.class);
        assertEquals("007", desc.createDocument(v).get("id"));
        assertEquals("x.", desc.createDocument(v).get("c"));
        // The "#,##0" pattern groups thousands: 1234567 becomes "1,234,567".
        assertEquals("1,234,567", desc.createDocument(v).get("l"));
        assertFieldsEqual(v, roundTrip(desc, v, 7));
        // a Calendar in another time zone keeps its instant
        v.cal.setTimeZone(TimeZone.getTimeZone(v.cal.getTimeZone().getRawOffset() == 0 ? "GMT+09:00" : "GMT"));
        // Compares the instant in milliseconds, which must survive the change of zone.
        assertEquals(1700000000000L, roundTrip(desc, v, 7).cal.getTimeInMillis());
    }

    @Test
    public void writesNullAsTheTypesZero() throws Exception {
        Values v = new Values();
        // Only id is set; every other field is written while null.
        v.id = 0;
        Values expected = fill(new Values(), 0, "", false, ' ', (byte) 0, (short) 0, 0L, 0f, 0d, BigInteger.ZERO,
                BigDecimal.ZERO, new Date(0), calendar(0), new java.sql.Date(0), new Time(0), new Timestamp(0));
        // findById(null) is expected to find the document written with id 0, and every null field
        // to come back as its type's zero, such as "" for String and new Date(0) for dates.
        assertFieldsEqual(expected, roundTrip(new BeanDocumentDesc<Values>(Values.class), v, null));
    }

    @Test
    public void picksAStrategyByType() {
        LuceneFieldStrategyFactory factory = new LuceneFieldStrategyFactory();
        // Exact types get their own strategy, while CharSequence maps to the String strategy and
        // Number to the BigDecimal strategy.
        assertSame(LuceneIntegerStrategy.class, factory.getLuceneFieldStrategy(Integer.class));
        assertSame(LuceneSqlDateStrategy.class, factory.getLuceneFieldStrategy(java.sql.Date.class));
        assertSame(LuceneStringStrategy.class, factory.getLuceneFieldStrategy(CharSequence.class));
        assertSame(LuceneBigDecimalStrategy.class, factory.getLuceneFieldStrategy(Number.class));
        // only the date types are Cloneable
        assertTrue(LuceneDateStrategy.class.isAssignableFrom(factory.getLuceneFieldStrategy(Cloneable.class)));
        try {
            factory.getLuceneFieldStrategy(List.class);
            fail();
        } catch (UnsupportedOperationException e) {
            // The exception message names the unsupported type.
            assertTrue(e.getMessage().contains("java.util.List"));
        }
    }

    @Test
    public void usesACallersStrategyByNameOrByPackage() throws Exception {
        Named n = new Named();
        n.id = "a";
        n.title = "kokoro";
        // The annotation names UpperCaseStringStrategy for title, so "kokoro" is stored and read
        // back as "KOKORO".
        assertEquals("KOKORO", roundTrip(new BeanDocumentDesc<Named>(Named.class), n, "a").title);

        LuceneFieldStrategyFactory factory = new LuceneFieldStrategyFactory();
        // Adds a package in which to look for strategy classes; UpperCaseStringStrategy there,
        // marked for String, then takes the place of the built-in String strategy.
        factory.addPackageName("org.telrovik.lucene.custom");
        assertSame(UpperCaseStringStrategy.class, factory.getLuceneFieldStrategy(String.class));
        // With this factory the String id is upper-cased too, so "a" is written as "A", found as
        // "A" and read back as "A".
        assertEquals("A", roundTrip(new BeanDocumentDesc<Named>(Named.class, factory), n, "A").id);
    }

    @Test
    public void findsClassesInAJar() throws Exception {
        // Scans a package inside the Lucene jar and keeps only classes whose simple name ends with
        // "Tokenizer".
        List<Class<?>> classes = new PackageDesc("org.apache.lucene.analysis.ngram", new IterableUtils.Find<Class<?>>() {
            public boolean call(Class<?> c) {
                return c.getSimpleName().endsWith("Tokenizer");
            }
        }).getClasses();
        assertTrue(classes.contains(NGramTokenizer.class));
        // The package is expected to hold more than one such tokenizer.
        assertTrue(classes.size() > 1);
    }
}
