/*
 * Runs LuceneIndex end to end on three books, isbns 1 to 3 by Sato, Suzuki and Sato, written
 * before each test, with the index closed after each test. The tests cover searching by text, by
 * Query, by fluent paged request and by id; adding, updating and deleting; the writer lock;
 * sharing and replacing searchers across writes; finalizer guardians; and opening or switching
 * directories. Results are compared as isbn lists, so their order is checked too.
 */
package org.telrovik.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.store.RAMDirectory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One descriptor is shared by every index the tests build.
     */
    private final BeanDocumentDesc<Book> desc = new BeanDocumentDesc<Book>(Book.class);

    private LuceneIndex<Book> index;

    @Before
    public void setUp() throws Exception {
        index = new LuceneIndex<Book>(desc);
        index.withWriter(w -> {
            w.addDocument(new Book("1", "Sato", 120));
            w.addDocument(new Book("2", "Suzuki", 340));
            w.addDocument(new Book("3", "Sato", 210));
        });
    }

    @After
    public void tearDown() throws Exception {
        // This does not close the searchers a test obtains; each test closes its own.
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
        // Both Sato books score the same, so they come back in the order they were added.
        assertEquals("[1, 3]", isbns(r).toString());

        r = s.findBy().limit(2).offset(1).sort("isbn", true).execute();
        assertEquals(3, r.getTotalHits());
        // Descending isbn gives 3, 2, 1; offset 1 skips 3 and limit 2 keeps 2 and 1, while total
        // hits counts all three.
        assertEquals("[2, 1]", isbns(r).toString());

        Book b = s.findById("2");
        assertEquals("Suzuki", b.author);
        assertEquals(Integer.valueOf(340), b.pages);
        s.close();
    }

    private static void assertClosed(Directory dir) throws IOException {
        try {
            // Any call on a closed Directory throws AlreadyClosedException, and listAll serves as
            // the probe.
            dir.listAll();
            fail();
        } catch (AlreadyClosedException e) {
            // closed
        }
    }

    @Test
    public void opensAnIndexInAFolderThatASecondIndexReads() throws Exception {
        File folder = tmp.newFolder();
        LuceneIndex<Book> first = new LuceneIndex<Book>(desc, FSDirectory.open(folder));
        first.withWriter(w -> w.addDocument(new Book("1", "Sato", 120)));
        // Opens the same folder, so it reads the book the first index wrote.
        LuceneIndex<Book> second = new LuceneIndex<Book>(desc, FSDirectory.open(folder));
        LuceneIndexSearcher<Book> s = second.getSearcher();
        assertEquals("Sato", s.findById("1").author);
        s.close();
        second.close();

        // Fetched before close, so the test can check afterwards that first.close closed this
        // directory.
        Directory dir = first.getDirectory();
        assertFalse(first.isClosed());
        first.close();
        assertTrue(first.isClosed());
        assertClosed(dir);
    }

    @Test
    public void writesUpdatesAndDeletes() throws Exception {
        index.withWriter(w -> {
            // updateDocument replaces by id, or adds when the id is new: book 1 gets 999 pages and
            // book 4 is added.
            w.updateDocument(new Book("1", "Sato", 999));
            w.updateDocument(new Book("4", "Ito", 50));
            // Only the isbn is set, which is enough to delete book 2.
            w.deleteDocument(new Book("2", null, null));
            w.deleteDocumentById("3");
        });
        LuceneIndexSearcher<Book> s = index.getSearcher();
        // Book 1 is kept, books 2 and 3 are deleted and book 4 is added.
        assertEquals("[1, 4]", isbns(s.findBy().sort("isbn").execute()).toString());
        assertEquals(Integer.valueOf(999), s.findById("1").pages);
        s.close();
    }

    @Test
    public void anOpenWriterHoldsTheLockUntilClosed() throws Exception {
        LuceneIndexWriter<Book> w = index.getWriter();
        try {
            // A second writer cannot get the lock that w holds.
            index.getWriter();
            fail();
        } catch (LockObtainFailedException e) {
            // locked by w
        }
        w.close();
        try {
            // withWriter passes the callback's IOException through; the getWriter().close() after
            // it shows the lock was freed anyway.
            index.withWriter(x -> {
                throw new IOException("callback failed");
            });
            fail();
        } catch (IOException e) {
            assertEquals("callback failed", e.getMessage());
        }
        index.getWriter().close();
    }

    @Test
    public void findsByTextAndByQuery() throws Exception {
        LuceneIndexSearcher<Book> s = index.getSearcher();
        // unqualified terms search the id field
        assertEquals("[2]", isbns(s.find("2")).toString());
        // A ready Query bypasses the parser and gives the same books as author:Sato.
        assertEquals("[1, 3]", isbns(s.find(new TermQuery(new Term("author", "Sato")))).toString());
        try {
            // The unclosed parenthesis fails to parse, and find passes the ParseException on.
            s.find("author:(");
            fail();
        } catch (ParseException e) {
            // does not parse
        }
        s.close();
    }

    @Test
    public void findByIdGivesNullForAnUnknownId() throws Exception {
        LuceneIndexSearcher<Book> s = index.getSearcher();
        assertEquals("Sato", s.findById("3").author);
        // An unknown id gives null, not an exception.
        assertNull(s.findById("9"));
        s.close();
    }

    @Test
    public void pagesAFluentRequest() throws Exception {
        index.withWriter(w -> {
            for (int i = 4; i <= 12; i++) {
                w.addDocument(new Book(String.valueOf(i), "Ito", i));
            }
        });
        LuceneIndexSearcher<Book> s = index.getSearcher();
        LuceneIndexSearcherResponse<Book> r = s.findBy().execute();
        // All 12 books match, but the default limit keeps only 10.
        assertEquals(10, r.size());
        assertEquals(10, r.getLimit());
        assertEquals(12, r.getTotalHits());

        r = s.findBy().query("author:Sato", Occur.SHOULD).query("author:Suzuki", Occur.SHOULD)
                .query("isbn:1", Occur.MUST_NOT).execute();
        // Either author matches, and then MUST_NOT isbn:1 drops book 1.
        assertEquals("[2, 3]", isbns(r).toString());
        // Ito has books 4 to 12, nine in all; excluding isbn 5 leaves eight.
        assertEquals(8, s.findBy().query("author:Ito", Occur.MUST).query("isbn:5", Occur.MUST_NOT).execute().getTotalHits());

        // isbns sort as strings: 10, 11, 12, 4, 5, ...
        r = s.findBy().filter(new QueryWrapperFilter(new TermQuery(new Term("author", "Ito")))).limit(3).offset(2)
                .sort("isbn").execute();
        // Offset 2 skips 10 and 11, and limit 3 takes 12, 4 and 5; total hits counts the nine
        // filtered books, not 12.
        assertEquals("[12, 4, 5]", isbns(r).toString());
        assertEquals(3, r.getLimit());
        assertEquals(2, r.getOffset());
        assertEquals(9, r.getTotalHits());

        // The nine Ito books sort first, so offset 9 leaves Sato's 1 and 3, then Suzuki's 2.
        assertEquals("[1, 3, 2]", isbns(s.findBy().offset(9).sort("author", "isbn").execute()).toString());
        r = s.findBy().offset(20).execute();
        // An offset past the end gives an empty page, yet still the full hit count.
        assertEquals(0, r.size());
        assertEquals(12, r.getTotalHits());
        s.close();
    }

    @Test
    public void sharesOneSearcherUntilTheIndexChanges() throws Exception {
        LuceneIndexSearcher<Book> s1 = index.getSearcher();
        LuceneIndexSearcher<Book> s2 = index.getSearcher();
        // With no write between the calls, each call returns the same searcher and adds a user.
        assertSame(s1, s2);
        index.withWriter(w -> w.addDocument(new Book("4", "Ito", 50)));
        LuceneIndexSearcher<Book> s3 = index.getSearcher();
        assertNotSame(s1, s3);
        assertEquals(4, s3.findBy().execute().getTotalHits());
        try {
            // The write marked s1, so reopening it throws.
            s1.open();
            fail();
        } catch (IllegalStateException e) {
            // marked by the write
        }
        s1.close();
        // s1 and s2 are one searcher with two users, so the first close only drops one of them.
        assertFalse(s1.isClosed());
        s2.close();
        assertTrue(s1.isClosed());

        index.close();
        // Closing the index leaves a searcher in use open; only its own close ends it.
        assertFalse(s3.isClosed());
        s3.close();
        assertTrue(s3.isClosed());
    }

    /** Drops a searcher with two users, replaced after a write, and gives its reader. */
    private IndexReader dropSearcherInUse() throws Exception {
        index.getSearcher();
        IndexReader reader = index.getSearcher().getIndexReader();
        index.withWriter(w -> w.addDocument(new Book("4", "Ito", 50)));
        // Closes only the searcher opened after the write; the old one keeps both of its unclosed
        // users.
        index.getSearcher().close();
        return reader;
    }

    @Test
    public void guardiansCloseADroppedSearcherAndWriter() throws Exception {
        IndexReader reader = dropSearcherInUse();
        // This writer is dropped without being closed, so its lock stays until its guardian closes
        // it.
        index.getWriter();
        // Runs at most 100 rounds of GC and finalization, stopping once the old reader's refcount
        // is 0 and the lock is gone.
        for (int i = 0; i < 100 && (reader.getRefCount() > 0 || IndexWriter.isLocked(index.getDirectory())); i++) {
            System.gc();
            System.runFinalization();
        }
        assertEquals(0, reader.getRefCount());
        // Getting a writer again shows that the dropped writer's lock was freed.
        index.getWriter().close();
    }

    @Test
    public void switchesToAnotherDirectory() throws Exception {
        RAMDirectory other = new RAMDirectory();
        LuceneIndex<Book> second = new LuceneIndex<Book>(desc, other);
        second.withWriter(w -> w.addDocument(new Book("8", "Kato", 80)));
        second.withWriter(w -> w.addDocument(new Book("9", "Kato", 90)));
        Directory old = index.getDirectory();
        LuceneIndexSearcher<Book> before = index.getSearcher();
        // Switching closes the directory the index held before.
        index.setDirectory(other);
        assertClosed(old);
        // the old searcher closes when its last user leaves
        before.close();
        assertTrue(before.isClosed());
        LuceneIndexSearcher<Book> s = index.getSearcher();
        assertEquals("Kato", s.findById("9").author);
        // Only the other directory is read now: book 9 is there and fixture book 1 is not.
        assertNull(s.findById("1"));

        // the same version again is skipped: nothing is closed and the searcher stays
        index.setDirectory(other);
        // listAll not throwing shows that other was left open.
        other.listAll();
        assertSame(s, index.getSearcher());
        // s has two users, one from the getSearcher above and one from the call in assertSame, so
        // it is closed twice.
        s.close();
        s.close();
    }
}
