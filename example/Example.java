/*
 * Describes Book as a bean whose annotated fields become index fields, writes three books in one
 * writer callback, then searches them three ways through one searcher: by query text, by a sorted
 * page and by id. The searcher and the index are closed in a finally block, so both close even if
 * a search throws.
 */
import org.telrovik.lucene.LuceneIndex;
import org.telrovik.lucene.LuceneIndexSearcher;
import org.telrovik.lucene.LuceneIndexSearcherResponse;
import org.telrovik.lucene.descriptor.BeanDocumentDesc;
import org.telrovik.lucene.descriptor.BeanLuceneField;

/**
 * Indexes a few books, then searches them by text, by a fluent paged request and by id.
 */
public class Example {

    public static class Book {
        /**
         * Marks isbn as the id, the field that findById("978-2") looks up.
         */
        @BeanLuceneField(id = true)
        private String isbn;

        @BeanLuceneField
        private String author;

        @BeanLuceneField
        private Integer pages;

        public Book() {
        }

        Book(String isbn, String author, Integer pages) {
            this.isbn = isbn;
            this.author = author;
            this.pages = pages;
        }

        @Override
        public String toString() {
            return isbn + " by " + author + ", " + pages + " pages";
        }
    }

    public static void main(String[] args) throws Exception {
        LuceneIndex<Book> index = new LuceneIndex<>(new BeanDocumentDesc<>(Book.class));
        index.withWriter(writer -> {
            writer.addDocument(new Book("978-1", "Sato", 120));
            writer.addDocument(new Book("978-2", "Suzuki", 340));
            writer.addDocument(new Book("978-3", "Sato", 210));
        });

        LuceneIndexSearcher<Book> searcher = index.getSearcher();
        try {
            LuceneIndexSearcherResponse<Book> bySato = searcher.find("author:Sato");
            System.out.println("author:Sato, " + bySato.getTotalHits() + " hits: " + bySato);

            // Descending isbn gives 978-3, 978-2, 978-1; offset 1 skips 978-3 and limit 2 keeps
            // 978-2 and 978-1, while total hits still counts all 3.
            LuceneIndexSearcherResponse<Book> page = searcher.findBy().limit(2).offset(1).sort("isbn", true).execute();
            System.out.println("all by isbn descending, page 2, " + page.getTotalHits() + " hits: " + page);

            System.out.println("978-2: " + searcher.findById("978-2"));
        } finally {
            searcher.close();
            index.close();
        }
    }
}
