/*
 * Builds a search request step by step and runs it on the LuceneIndexSearcher that created it.
 * Query clauses gather on the outer object. Filter, limit, offset and sort each return a narrower
 * stage class, so a chain can set them only in that order. Every stage writes into the same outer
 * request through its ctx field. Any stage can call execute, which passes the outer request to the
 * searcher's find method, as in findBy().query(q).limit(10).offset(20).sort("name").execute().
 */
package org.telrovik.lucene;

import java.io.IOException;

import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;

public class FluentIndexSearcherRequest<E> extends AbstractIndexSearcherRequest {
    private final LuceneIndexSearcher<E> searcher;

    protected FluentIndexSearcherRequest(LuceneIndexSearcher<E> searcher) {
        this.searcher = searcher;
    }

    /**
     * The searcher parses the string, using the document description's ID name as default field
     * and its analyzer; a ParseException leaves the request unchanged.
     */
    public FluentIndexSearcherRequest<E> query(String query) throws ParseException {
        return query(searcher.parse(query));
    }

    public FluentIndexSearcherRequest<E> query(Query query) {
        // Without an explicit occur the clause is added as required, MUST.
        return query(query, BooleanClause.Occur.MUST);
    }

    public FluentIndexSearcherRequest<E> query(String query, BooleanClause.Occur occur) throws ParseException {
        return query(searcher.parse(query), occur);
    }

    public FluentIndexSearcherRequest<E> query(Query query, BooleanClause.Occur occur) {
        addQuery(query, occur);
        return this;
    }

    /**
     * Wraps this request in a filter stage; the limit stage it returns no longer offers query or
     * filter.
     */
    public FluentIndexSearcherLimitRequest<E> filter(Filter filter) {
        return new FluentIndexSearcherFilterRequest<E>(this).filter(filter);
    }

    public FluentIndexSearcherOffsetRequest<E> limit(int limit) {
        return new FluentIndexSearcherLimitRequest<E>(this).limit(limit);
    }

    public FluentIndexSearcherSortRequest<E> offset(int offset) {
        return new FluentIndexSearcherOffsetRequest<E>(this).offset(offset);
    }

    public FluentIndexSearcherSortRequest<E> sort(String... fields) {
        return new FluentIndexSearcherSortRequest<E>(this).sort(fields);
    }

    public FluentIndexSearcherSortRequest<E> sort(String field, boolean reverse) {
        return new FluentIndexSearcherSortRequest<E>(this).sort(field, reverse);
    }

    public LuceneIndexSearcherResponse<E> execute() throws IOException {
        return searcher.find(this);
    }

    /**
     * Each stage class extends the next one, so a stage still offers every later step; a filter
     * stage, for example, can go straight to sort.
     */
    public static class FluentIndexSearcherFilterRequest<E> extends FluentIndexSearcherLimitRequest<E> {
        private final FluentIndexSearcherRequest<E> ctx;

        private FluentIndexSearcherFilterRequest(FluentIndexSearcherRequest<E> request) {
            super(request);
            ctx = request;
        }

        public FluentIndexSearcherLimitRequest<E> filter(Filter filter) {
            ctx.setFilter(filter);
            return new FluentIndexSearcherLimitRequest<E>(ctx);
        }
    }

    public static class FluentIndexSearcherLimitRequest<E> extends FluentIndexSearcherOffsetRequest<E> {
        private final FluentIndexSearcherRequest<E> ctx;

        private FluentIndexSearcherLimitRequest(FluentIndexSearcherRequest<E> request) {
            super(request);
            ctx = request;
        }

        public FluentIndexSearcherOffsetRequest<E> limit(int limit) {
            ctx.setLimit(limit);
            return new FluentIndexSearcherOffsetRequest<E>(ctx);
        }
    }

    public static class FluentIndexSearcherOffsetRequest<E> extends FluentIndexSearcherSortRequest<E> {
        private final FluentIndexSearcherRequest<E> ctx;

        private FluentIndexSearcherOffsetRequest(FluentIndexSearcherRequest<E> request) {
            super(request);
            ctx = request;
        }

        public FluentIndexSearcherSortRequest<E> offset(int offset) {
            ctx.setOffset(offset);
            return new FluentIndexSearcherSortRequest<E>(ctx);
        }

        /**
         * Sorting from the offset stage goes through the outer request, which opens a fresh sort
         * stage and hands the keys to it.
         */
        @Override
        public FluentIndexSearcherSortRequest<E> sort(String... fields) {
            ctx.sort(fields);
            return new FluentIndexSearcherSortRequest<E>(ctx);
        }

        @Override
        public FluentIndexSearcherSortRequest<E> sort(String field, boolean reverse) {
            ctx.sort(field, reverse);
            return new FluentIndexSearcherSortRequest<E>(ctx);
        }
    }

    public static class FluentIndexSearcherSortRequest<E> extends FluentIndexSearcherSearchRequest<E> {
        private final FluentIndexSearcherRequest<E> ctx;

        private FluentIndexSearcherSortRequest(FluentIndexSearcherRequest<E> request) {
            super(request);
            ctx = request;
        }

        /**
         * Returns this same stage so sort can be called again; each call passes its keys to
         * addSort on the shared request.
         */
        public FluentIndexSearcherSortRequest<E> sort(String... fields) {
            ctx.addSort(fields);
            return this;
        }

        public FluentIndexSearcherSortRequest<E> sort(String field, boolean reverse) {
            ctx.addSort(field, reverse);
            return this;
        }
    }

    public static class FluentIndexSearcherSearchRequest<E> {
        private final FluentIndexSearcherRequest<E> ctx;

        protected FluentIndexSearcherSearchRequest(FluentIndexSearcherRequest<E> request) {
            ctx = request;
        }

        /**
         * Runs the request held in ctx, whichever stage the chain stopped at.
         */
        public LuceneIndexSearcherResponse<E> execute() throws IOException {
            return ctx.execute();
        }

        @Override
        public String toString() {
            return ctx.toString();
        }
    }
}
