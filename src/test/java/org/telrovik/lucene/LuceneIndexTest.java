package org.telrovik.lucene;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telrovik.lucene.descriptor.BeanDocumentDesc;
import org.telrovik.lucene.descriptor.BeanLuceneField;

public class LuceneIndexTest {

    public static class Book {
        @BeanLuceneField(id = true)
        public String isbn;

        @BeanLuceneField
        public String author;

        @BeanLuceneField
        public Integer pages;

        public Book() {
        }

        Book(String isbn, String author, Integer pages) {
            this.isbn = isbn;
            this.author = author;
            this.pages = pages;
        }
    }

    private LuceneIndex<Book> index;

    @Before
    public void setUp() throws Exception {
        index = new LuceneIndex<Book>(new BeanDocumentDesc<Book>(Book.class));
        index.withWriter(w -> {
            w.addDocument(new Book("1", "Sato", 120));
            w.addDocument(new Book("2", "Suzuki", 340));
            w.addDocument(new Book("3", "Sato", 210));
        });
    }

    @After
    public void tearDown() throws Exception {
        index.close();
    }

    private static List<String> isbns(List<Book> books) {
        List<String> ids = new ArrayList<String>();
        for (Book b : books) {
            ids.add(b.isbn);
        }
        return ids;
    }

    @Test
    public void indexesWritesAndSearchesAsTheExampleDoes() throws Exception {
        LuceneIndexSearcher<Book> s = index.getSearcher();
        LuceneIndexSearcherResponse<Book> r = s.find("author:Sato");
        assertEquals(2, r.getTotalHits());
        assertEquals("[1, 3]", isbns(r).toString());

        r = s.findBy().limit(2).offset(1).sort("isbn", true).execute();
        assertEquals(3, r.getTotalHits());
        assertEquals("[2, 1]", isbns(r).toString());

        Book b = s.findById("2");
        assertEquals("Suzuki", b.author);
        assertEquals(Integer.valueOf(340), b.pages);
        s.close();
    }
}
