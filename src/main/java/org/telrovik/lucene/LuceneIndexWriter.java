/*
 * Extends Lucene's IndexWriter so entities are added, replaced and deleted by converting them with
 * a LuceneDocumentDesc. Stored documents are matched on the ID term the description builds. The
 * directory version at opening is kept only for logging and toString.
 */
package org.telrovik.lucene;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.util.Version;
import org.telrovik.io.Closable;
import org.telrovik.io.ClosingGuardian;
import org.telrovik.log.GenericMarker;
import org.telrovik.lucene.descriptor.LuceneDocumentDesc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuceneIndexWriter<E> extends IndexWriter implements Closable {
    private static final Logger LOG = LoggerFactory.getLogger(LuceneIndexWriter.class);

    private final Object guardian = new ClosingGuardian(this);

    private boolean closed = false;

    private final long version;

    private final LuceneDocumentDesc<E> desc;

    public LuceneIndexWriter(final Directory d,
            final LuceneDocumentDesc<E> desc) throws CorruptIndexException,
            LockObtainFailedException, IOException {
        // Uses the description's analyzer, the same one LuceneIndexSearcher parses queries with,
        // so indexed text and query text are tokenized alike.
        super(d, new IndexWriterConfig(Version.LUCENE_31, desc.getAnalyzer()));
        this.desc = desc;
        // Read once the writer is open, so it is the version before this writer's changes; it is
        // never refreshed on commit.
        this.version = IndexReader.getCurrentVersion(d);
        if (LOG.isDebugEnabled(GenericMarker.OPEN)) {
            LOG.debug(GenericMarker.OPEN, "[version: {}] open", version);
        }
    }

    public void addDocument(E entity) throws CorruptIndexException, IOException {
        Document doc = desc.createDocument(entity);
        // Resolves to IndexWriter's addDocument(Document); adding the same entity twice stores two
        // documents with the same ID.
        addDocument(doc);
        if (LOG.isDebugEnabled(GenericMarker.ADD)) {
            LOG.debug(GenericMarker.ADD, "add a document [{}]", doc);
        }
    }

    public void updateDocument(E entity) throws CorruptIndexException,
            IOException {
        Document doc = desc.createDocument(entity);
        // Lucene deletes every document holding the ID term and then adds the new one, so this
        // also inserts an entity that was not yet indexed.
        updateDocument(desc.getIdTermByEntity(entity), doc);
        if (LOG.isDebugEnabled(GenericMarker.CHANGE)) {
            LOG.debug(GenericMarker.CHANGE, "update a document [{}]", doc);
        }
    }

    public void deleteDocument(E entity) throws CorruptIndexException,
            IOException {
        Term term = desc.getIdTermByEntity(entity);
        // Deletes all documents holding this ID term; a term that matches none is not an error.
        deleteDocuments(term);
        if (LOG.isDebugEnabled(GenericMarker.DELETE)) {
            LOG.debug(GenericMarker.DELETE, "delete a document by term [{}]", term);
        }
    }

    public void deleteDocumentById(Object value) throws CorruptIndexException,
            IOException {
        deleteDocuments(desc.getIdTermByValue(value));
        if (LOG.isDebugEnabled(GenericMarker.DELETE)) {
            LOG.debug(GenericMarker.DELETE, "delete a document by ID [{}]", value);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Set only after the superclass close returns, so a failed close leaves isClosed false.
        closed = true;
        if (LOG.isDebugEnabled(GenericMarker.CLOSE)) {
            LOG.debug(GenericMarker.CLOSE, "[version: {}] close", version);
        }
    }

    @Override
    public String toString() {
        return "LuceneIndexWriter[version: " + version + "]";
    }
}
