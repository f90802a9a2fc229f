/*
 * Declares the search parameters LuceneIndexSearcher.find reads, query, filter, result window and
 * sort, plus match-all and a limit of 10 as defaults.
 */
package org.telrovik.lucene;

import org.apache.lucene.search.Filter;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;

public interface LuceneIndexSearcherRequest {

    static final Query DEFAULT_QUERY = new MatchAllDocsQuery();

    static final int DEFAULT_LIMIT = 10;

    Query getQuery();

    Filter getFilter();

    int getLimit();

    int getOffset();

    Sort getSort();

}
