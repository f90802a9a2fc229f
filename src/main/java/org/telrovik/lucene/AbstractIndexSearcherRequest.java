/*
 * Holds the state of one paged search for a concrete request to build on. Clauses, filter, limit,
 * offset and sort keys can be set in any order and more than once; getQuery and getSort turn them
 * into what a search runs, falling back to DEFAULT_QUERY and to no sort.
 */
package org.telrovik.lucene;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;

/**
 * Collects the parameters of one paged search. Query clauses gather into one BooleanQuery, and
 * sort fields are compared as strings, since only their names are known here.
 */
public abstract class AbstractIndexSearcherRequest implements LuceneIndexSearcherRequest {

    /**
     * Stays null until the first addQuery, so getQuery can tell no clause from an empty
     * BooleanQuery.
     */
    private BooleanQuery query = null;

    private Filter filter = null;

    private int limit = DEFAULT_LIMIT;

    private int offset = 0;

    private final List<SortField> sortFields = new ArrayList<SortField>();

    /**
     * Each call adds one clause: SHOULD author Sato, SHOULD author Suzuki and MUST_NOT isbn 1
     * together match books by either author except isbn 1.
     */
    public void addQuery(Query query, BooleanClause.Occur occur) {
        if (this.query == null) {
            this.query = new BooleanQuery();
        }
        this.query.add(query, occur);
    }

    public Query getQuery() {
        // Without any clause, every document matches.
        return query != null ? query : DEFAULT_QUERY;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Each field sorts ascending, in the order given, and later fields only break ties.
     */
    public void addSort(String... fields) {
        for (String field : fields) {
            addSort(field, false);
        }
    }

    public void addSort(String field, boolean reverse) {
        // STRING compares text, so isbns 4 to 12 sort as 10, 11, 12, 4, 5.
        sortFields.add(new SortField(field, SortField.STRING, reverse));
    }

    public Sort getSort() {
        // Null lets find rank by score.
        return sortFields.isEmpty() ? null : new Sort(sortFields.toArray(new SortField[sortFields.size()]));
    }

    @Override
    public String toString() {
        return "query=" + getQuery() + ", filter=" + filter + ", limit=" + limit + ", offset=" + offset
                + ", sort=" + getSort();
    }
}
