/*
 * Wraps a Lucene IndexSearcher over a directory and turns hits into entities through a
 * LuceneDocumentDesc, for queries given as a string, a Query or a fluent request. The searcher is
 * shared by several users through reference counting: open adds a user and close removes one. The
 * underlying reader is released only once closeWhenDone has been called and no users remain. A
 * close coming from ClosingGuardian bypasses the count and closes at once. The index version read
 * at construction is kept for logging and toString.
 */
package org.telrovik.lucene;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.telrovik.io.Closable;
import org.telrovik.io.ClosingGuardian;
import org.telrovik.log.GenericMarker;
import org.telrovik.log.ThreadUtils;
import org.telrovik.lucene.descriptor.LuceneDocumentDesc;
import org.telrovik.lucene.query.LuceneQueryParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuceneIndexSearcher<E> extends IndexSearcher implements Closable {
    private static final Logger LOG = LoggerFactory.getLogger(LuceneIndexSearcher.class);

    private final Object guardian = new ClosingGuardian(this);

    private boolean closed = false;

    private final Lock delayCloseLock = new ReentrantLock();

    /**
     * Set once the searcher is retired; from then on open refuses new users.
     */
    private boolean closeWhenDone = false;

    /**
     * Users that called open and have not yet called close, guarded by delayCloseLock.
     */
    private int usageCount = 0;

    private final long version;

    private final Analyzer analyzer;

    private final LuceneDocumentDesc<E> desc;

    private final String defaultField;

    public LuceneIndexSearcher(final Directory d,
            final LuceneDocumentDesc<E> desc) throws CorruptIndexException,
            IOException {
        // The reader is opened read-only on the directory.
        super(d, true);
        this.analyzer = desc.getAnalyzer();
        this.desc = desc;
        // The ID field name is the default field for parsed query terms that carry no field
        // prefix.
        this.defaultField = desc.getIdName();
        this.version = IndexReader.getCurrentVersion(d);
    }

    /**
     * Package-private so the fluent request can parse string queries with this searcher's default
     * field and analyzer.
     */
    Query parse(String query) throws ParseException {
        return new LuceneQueryParser(defaultField, analyzer).parse(query);
    }

    public FluentIndexSearcherRequest<E> findBy() {
        return new FluentIndexSearcherRequest<E>(this);
    }

    public LuceneIndexSearcherResponse<E> find(String query)
            throws CorruptIndexException, IOException, ParseException {
        return findBy().query(query).execute();
    }

    public LuceneIndexSearcherResponse<E> find(Query query)
            throws CorruptIndexException, IOException {
        return findBy().query(query).execute();
    }

    public LuceneIndexSearcherResponse<E> find(LuceneIndexSearcherRequest req)
            throws CorruptIndexException, IOException {
        final Sort sort = req.getSort();
        final int limit = req.getLimit();
        final int offset = req.getOffset();
        // Lucene returns the best hits from the first one, so enough are requested to cover both
        // the skipped offset and the page.
        final int maxIndex = limit + offset;

        final TopDocs result;
        if (sort == null) {
            result = search(req.getQuery(), req.getFilter(), maxIndex);
        } else {
            result = search(req.getQuery(), req.getFilter(), maxIndex, sort);
        }

        final ScoreDoc[] scoreDocs = result.scoreDocs;
        final int len = scoreDocs.length;
        // Example: limit 10 and offset 20 ask for 30 hits; if 25 match, hits 20 to 24 are returned
        // and size is 5; if 15 match, size is -5, capacity is clamped to 0 and the loop adds
        // nothing.
        final int size = len - offset;

        final LuceneIndexSearcherResponse<E> res;
        res = new LuceneIndexSearcherResponse<E>(size < 0 ? 0 : size);
        for (int i = offset; i < len; i++) {
            res.add(desc.createEntity(doc(scoreDocs[i].doc)));
        }
        res.setLimit(limit);
        res.setOffset(offset);
        // Total hits counts every match, not just the returned page, so callers can page on from
        // it.
        res.setTotalHits(result.totalHits);

        if (LOG.isDebugEnabled(GenericMarker.LIST)) {
            String fmt = "find request=[{}], response=[{}]";
            LOG.debug(GenericMarker.LIST, fmt, req, res);
        }

        return res;
    }

    public E findById(final Object value) throws CorruptIndexException,
            IOException {
        final Query query = new TermQuery(desc.getIdTermByValue(value));
        // Only the top hit is fetched; if several documents share the ID term, just one becomes an
        // entity.
        final TopDocs result = search(query, 1);
        final ScoreDoc[] scoreDocs = result.scoreDocs;

        if (LOG.isDebugEnabled(GenericMarker.SHOW)) {
            String fmt = "find by id [{}], hits={}";
            LOG.debug(GenericMarker.SHOW, fmt, value, scoreDocs.length);
        }
        if (scoreDocs.length < 1) {
            // An ID with no document gives null rather than an exception.
            return null;
        }

        final Document doc = doc(scoreDocs[0].doc);
        return desc.createEntity(doc);
    }

    protected void open() {
        try {
            delayCloseLock.lock();
            // A retired searcher takes no new users, because its reader may be released as soon as
            // the current count drops to zero.
            if (closeWhenDone) {
                throw new IllegalStateException("closeWhenDone() already called");
            }
            usageCount++;
        } finally {
            delayCloseLock.unlock();
        }

        if (LOG.isDebugEnabled(GenericMarker.OPEN)) {
            String fmt = "[version: {}] open; usageCount: {}";
            LOG.debug(GenericMarker.OPEN, fmt, version, usageCount);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() throws IOException {
        // the guardian closes the searcher regardless of its usage count
        if (ClosingGuardian.class.getName().equals(
                ThreadUtils.getCallingClassName())) {
            super.close();

            closed = true;
            if (LOG.isWarnEnabled(GenericMarker.CLOSE)) {
                String fmt = "[version: {}] close forcibly; usageCount: {}";
                LOG.warn(GenericMarker.CLOSE, fmt, version, usageCount);
            }
            return;
        }

        boolean doClose;
        try {
            delayCloseLock.lock();
            // Example: with two users and closeWhenDone set, the first close leaves 1 and nothing
            // happens, and the second reaches 0 and closes the reader. Without closeWhenDone the
            // count can reach 0 while the searcher stays open, so LuceneIndex can keep handing it
            // out.
            doClose = --usageCount <= 0 && closeWhenDone;
        } finally {
            delayCloseLock.unlock();
        }

        // The reader is closed outside the lock, which only has to cover the count and the flag.
        if (doClose) {
            super.close();

            closed = true;
            if (LOG.isDebugEnabled(GenericMarker.CLOSE)) {
                LOG.debug(GenericMarker.CLOSE, "[version: {}] close", version);
            }
        } else if (LOG.isDebugEnabled(GenericMarker.CANCEL)) {
            String fmt = "[version: {}] cancel to close; usageCount: {}, closeWhenDone: {}";
            Object[] args = { version, usageCount, closeWhenDone };
            LOG.debug(GenericMarker.CLOSE, fmt, args);
        }
    }

    public void closeWhenDone() throws IOException {
        boolean doClose;
        try {
            delayCloseLock.lock();
            // A repeated call changes no state and only logs.
            if (closeWhenDone) {
                if (LOG.isDebugEnabled(GenericMarker.CANCEL)) {
                    String fmt = "[version: {}] closeWhenDone() already called; usageCount: {}";
                    LOG.debug(GenericMarker.CLOSE, fmt, version, usageCount);
                }
            } else {
                closeWhenDone = true;
            }
            // With no current users the reader closes right away; otherwise the last user's close
            // does it.
            doClose = usageCount <= 0;
        } finally {
            delayCloseLock.unlock();
        }

        if (LOG.isDebugEnabled(GenericMarker.DESTROY)) {
            String fmt = "[version: {}] close when done; usageCount: {}";
            LOG.debug(GenericMarker.DESTROY, fmt, version, usageCount);
        }

        if (doClose) {
            super.close();

            closed = true;
            if (LOG.isDebugEnabled(GenericMarker.CLOSE)) {
                LOG.debug(GenericMarker.CLOSE, "[version: {}] close", version);
            }
        }
    }

    @Override
    public String toString() {
        return "LuceneIndexSearcher[version: " + version + "]";
    }
}
