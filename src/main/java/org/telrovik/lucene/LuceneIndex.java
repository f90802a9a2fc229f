/*
 * Owns a Lucene directory for entities described by a LuceneDocumentDesc and hands out writers and
 * one cached, shared searcher over it. A single reentrant lock guards the directory, the cached
 * searcher, the recorded index version and the closed flag. getSearcher compares the directory's
 * current version with the recorded one and replaces the searcher after a commit. It retires the
 * old searcher with closeWhenDone, so readers still using it finish first. setDirectory and close
 * retire the searcher the same way before closing the directory.
 */
package org.telrovik.lucene;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.telrovik.io.Closable;
import org.telrovik.io.ClosingGuardian;
import org.telrovik.io.IOUtils;
import org.telrovik.log.GenericMarker;
import org.telrovik.lucene.descriptor.LuceneDocumentDesc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuceneIndex<E> implements Closable {
    private static final Logger LOG = LoggerFactory.getLogger(LuceneIndex.class);
    private final Object guardian = new ClosingGuardian(this);

    private boolean closed = false;
    
    /**
     * Must be reentrant because withWriter and getSearcher take it and then call getDirectory,
     * which takes it again.
     */
    private final Lock dirLock = new ReentrantLock();

    private Directory directory;

    private LuceneDocumentDesc<E> desc;

    private LuceneIndexSearcher<E> searcher = null;

    /**
     * Index version the cached searcher was built on, or, before any searcher exists, the version
     * read when the directory was set.
     */
    private long version;

    public LuceneIndex(LuceneDocumentDesc<E> desc)
            throws CorruptIndexException, IOException {
        this(desc, new RAMDirectory());
    }

    public LuceneIndex(LuceneDocumentDesc<E> desc, Directory dir)
            throws CorruptIndexException, IOException {

        // Opening and closing a writer first creates an index in an empty directory, such as the
        // new RAMDirectory, so getCurrentVersion below has one to read.
        IndexWriter w = null;
        try {
            Analyzer analyzer = desc.getAnalyzer();
            w = new IndexWriter(dir, new IndexWriterConfig(Version.LUCENE_31,
                    analyzer));
        } catch (IOException e) {
            String msg = "FAILED to initialize directory: " + dir;
            LOG.warn(GenericMarker.FAILED_TO_INITIALIZE, msg, e);
            // The failure is logged and rethrown, so no index object is built.
            throw e;
        } finally {
            IOUtils.closeQuietly(w);
        }

        this.desc = desc;
        this.directory = dir;
        this.version = IndexReader.getCurrentVersion(dir);
    }

    public Directory getDirectory() {
        try {
            dirLock.lock();
            return directory;
        } finally {
            dirLock.unlock();
        }
    }

    public void setDirectory(Directory directory) throws CorruptIndexException,
            IOException {
        try {
            dirLock.lock();
            // The new version is read before anything changes, so a failure here leaves the
            // current directory and searcher in place.
            long version = IndexReader.getCurrentVersion(directory);
            // Equal versions count as the same index: the call returns early, the old directory
            // stays in use and the passed one is neither adopted nor closed.
            if (version == this.version) {
                if (LOG.isDebugEnabled(GenericMarker.CANCEL)) {
                    String fmt = "NOT switch a directory due to the same version {}";
                    LOG.debug(GenericMarker.CANCEL, fmt, version);
                }
                return;
            } else {
                // The cached searcher reads the old directory. It is dropped so the next
                // getSearcher builds one on the new directory, and closed once its users are done.
                if (searcher != null && !searcher.isClosed()) {
                    searcher.closeWhenDone();
                }
                searcher = null;
            }
            // The old directory is closed only after the cached searcher has been detached from
            // this index.
            IOUtils.closeQuietly(this.directory);
            this.directory = directory;
            this.version = version;
        } finally {
            dirLock.unlock();
        }
    }

    public LuceneIndexWriter<E> getWriter() throws CorruptIndexException,
            LockObtainFailedException, IOException {
        // The caller owns the returned writer and must close it; Lucene's write lock makes a
        // second writer on the same directory fail with LockObtainFailedException while one is
        // open.
        return new LuceneIndexWriter<E>(getDirectory(), desc);
    }

    public void withWriter(WriterCallback<E> callback) throws CorruptIndexException, LockObtainFailedException,
            IOException {
        LuceneIndexWriter<E> writer = null;
        try {
            // The lock is held through the callback, so the directory cannot be swapped and
            // getSearcher waits; closing the writer commits, and the next getSearcher sees the new
            // version.
            dirLock.lock();
            writer = getWriter();
            callback.call(writer);
        } finally {
            IOUtils.closeQuietly(writer);
            dirLock.unlock();
        }
    }

    public LuceneIndexSearcher<E> getSearcher()
            throws CorruptIndexException, IOException {
        try {
            dirLock.lock();
            // Example: the searcher was built at version 5 and a writer has since committed, so
            // the directory reports 6; the version-5 searcher is retired and a new one is built
            // and cached.
            long version = IndexReader.getCurrentVersion(directory);
            if (searcher == null || searcher.isClosed()) {
                this.version = version;
                searcher = createSearcher();
            } else if (version != this.version) {
                // the old searcher is closed once its current users are done
                searcher.closeWhenDone();

                this.version = version;
                searcher = createSearcher();
            }
            // Each returned searcher counts one more user; the caller must call close on it once
            // to release that use, and it only really closes after being retired.
            searcher.open();
            return searcher;
        } finally {
            dirLock.unlock();
        }
    }
    
    /**
     * Overridable factory that always runs with dirLock held.
     */
    protected LuceneIndexSearcher<E> createSearcher()
            throws CorruptIndexException, IOException {
        return new LuceneIndexSearcher<E>(getDirectory(), desc);
    }

    public boolean isClosed() {
        try {
            dirLock.lock();
            return closed;
        } finally {
            dirLock.unlock();
        }
    }

    public void close() throws IOException {
        try {
            dirLock.lock();
            if (searcher != null && !searcher.isClosed()) {
                searcher.closeWhenDone();
            }
            searcher = null;
            IOUtils.closeQuietly(directory);

            // Set last, under the lock, so isClosed turns true only after the searcher and
            // directory have been let go.
            closed = true;
        } finally {
            dirLock.unlock();
        }
    }
    
    /**
     * Called while dirLock is held; withWriter closes the writer right after the callback returns
     * or throws.
     */
    public interface WriterCallback<E> {
        void call(LuceneIndexWriter<E> writer) throws CorruptIndexException, IOException;
    }
}
