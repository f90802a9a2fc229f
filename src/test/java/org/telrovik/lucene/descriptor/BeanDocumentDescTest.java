/*
 * Tests BeanDocumentDesc, which maps an entity class to Lucene documents through @BeanLuceneField
 * annotations on fields, on getters and on a superclass's fields, or through explicit
 * BeanPropertyConfig arguments that take the place of the annotations. One test round-trips a Book
 * through an index and checks stored, unstored, renamed and token-limited fields. Another builds a
 * document and an entity directly from explicit configs. A third pins the exceptions for bad
 * configs and beans, and the last maps a single Map entry with MapPropertyDesc.
 */
package org.telrovik.lucene.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.Term;
import org.apache.lucene.util.NumericUtils;
import org.junit.Test;
import org.telrovik.lucene.LuceneIndex;
import org.telrovik.lucene.LuceneIndexSearcher;
import org.telrovik.lucene.type.LuceneIntegerStrategy;
import org.telrovik.reflect.PropDesc;

public class BeanDocumentDescTest {

    /**
     * This annotated superclass field is mapped for Book as well, since the round trip restores
     * publisher.
     */
    public static class Base {
        @BeanLuceneField
        String publisher;
    }

    public static class Book extends Base {
        @BeanLuceneField(id = true)
        private String isbn;

        @BeanLuceneField(name = "heading")
        private String title;

        /**
         * Not stored, so reading the document back cannot restore its value.
         */
        @BeanLuceneField(store = Field.Store.NO)
        private String note = "unset";

        @BeanLuceneField(analyzer = WhitespaceAnalyzer.class, maxTokenCount = 2)
        private String text;

        /**
         * Not annotated itself; it is mapped through the annotated getter below.
         */
        private Integer pages;

        @BeanLuceneField
        public Integer getPages() {
            return pages;
        }

        public void setPages(Integer pages) {
            this.pages = pages;
        }
    }

    /**
     * Lacks a no-arg constructor, so the descriptor rejects this class when it is built.
     */
    public static class NoDefaultConstructor {
        @BeanLuceneField(id = true)
        public String id;

        public NoDefaultConstructor(String id) {
            this.id = id;
        }
    }

    private static Book book() {
        Book b = new Book();
        b.publisher = "Iwanami";
        b.isbn = "4-00-310101";
        b.title = "Kokoro";
        b.note = "written";
        b.text = "alpha beta gamma";
        b.pages = 248;
        return b;
    }

    private static BeanPropertyConfig config(String name) throws Exception {
        // getDeclaredField also finds Book's private fields; the config takes the field's own name
        // as the Lucene name.
        return new BeanPropertyConfig(name, new PropDesc(Book.class.getDeclaredField(name)));
    }

    @Test
    public void mapsAnAnnotatedBeanThroughAnIndex() throws Exception {
        LuceneIndex<Book> index = new LuceneIndex<Book>(new BeanDocumentDesc<Book>(Book.class));
        index.withWriter(w -> w.addDocument(book()));
        LuceneIndexSearcher<Book> s = index.getSearcher();
        // Looks the book up by its isbn, the field marked as the id.
        Book b = s.findById("4-00-310101");
        assertEquals("Iwanami", b.publisher);
        assertEquals("Kokoro", b.title);
        assertEquals("alpha beta gamma", b.text);
        assertEquals(Integer.valueOf(248), b.pages);
        // not stored, so the constructor's value stays
        assertEquals("unset", b.note);
        // The title is indexed under the annotation's name "heading", not under its Java name.
        assertEquals(1, s.find("heading:Kokoro").getTotalHits());

        // maxTokenCount = 2 indexes only "alpha beta"
        assertEquals(1, s.find("text:beta").getTotalHits());
        assertEquals(0, s.find("text:gamma").getTotalHits());
        s.close();
        index.close();
    }

    @Test
    public void explicitConfigsReplaceTheAnnotations() throws Exception {
        // Only isbn as the id and getPages under the name "count" are mapped; the annotations on
        // the other members are ignored.
        BeanDocumentDesc<Book> desc = new BeanDocumentDesc<Book>(Book.class, config("isbn").id(),
                new BeanPropertyConfig("count", new PropDesc(Book.class.getMethod("getPages"))));
        Document doc = desc.createDocument(book());
        // So the document holds exactly these two fields.
        assertEquals(2, doc.getFields().size());
        assertEquals("248", doc.get("count"));
        Book b = desc.createEntity(doc);
        assertEquals("4-00-310101", b.isbn);
        assertEquals(Integer.valueOf(248), b.pages);
        // title is not among the explicit configs, so createEntity leaves it null.
        assertNull(b.title);
        // The id term pairs the isbn field's name with its value.
        assertEquals(new Term("isbn", "4-00-310101"), desc.getIdTermByEntity(b));
    }

    @Test
    public void rejectsBadConfigsAndBeans() throws Exception {
        try {
            // A null config fails with a NullPointerException whose message names its index in the
            // array.
            new BeanDocumentDesc<Book>(Book.class, config("isbn").id(), null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("configs[1]", e.getMessage());
        }
        try {
            // A config for Base's own publisher field is rejected when passed explicitly, and the
            // message names its index.
            new BeanDocumentDesc<Book>(Book.class, config("isbn").id(),
                    new BeanPropertyConfig("publisher", new PropDesc(Base.class.getDeclaredField("publisher"))));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(true, e.getMessage().contains("configs[1]"));
        }
        try {
            // No config here is marked with id(), so construction fails.
            new BeanDocumentDesc<Book>(Book.class, config("isbn"));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Requires the ID field", e.getMessage());
        }
        try {
            new BeanDocumentDesc<NoDefaultConstructor>(NoDefaultConstructor.class);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(true, e.getMessage().startsWith("Requires the default constructor"));
        }
    }

    @Test
    public void mapsAMapEntry() {
        MapPropertyDesc<Object> desc = new MapPropertyDesc<Object>(
                new SimplePropertyConfig("pages").id().luceneFieldStrategy(LuceneIntegerStrategy.class));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pages", 248);
        Fieldable field = desc.getField(map);
        assertEquals("pages", field.name());

        Map<String, Object> back = new HashMap<String, Object>();
        // Writes the value back into an empty map as the Integer 248.
        desc.setField(back, field);
        assertEquals(248, back.get("pages"));
        // The id term holds 248 in NumericUtils' prefix-coded form, not as the text "248".
        assertEquals(new Term("pages", NumericUtils.intToPrefixCoded(248)), desc.getTerm(map));
    }
}
