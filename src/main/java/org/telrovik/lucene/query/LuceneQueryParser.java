/*
 * Parses query strings with Lucene 3.1 parser rules and replaces the null that field and prefix
 * query construction can yield with one shared query that matches no documents.
 */
package org.telrovik.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;

/**
 * Special QueryParser.
 *
 */
public class LuceneQueryParser extends QueryParser {

    private static final Query MATCH_NO_DOCS_QUERY = new MatchNoDocsQuery();

    public LuceneQueryParser(String f, Analyzer a) {
        super(Version.LUCENE_31, f, a);
    }

    @Override
    protected Query getFieldQuery(String field, String queryText, boolean quoted) throws ParseException {
        final Query q = super.getFieldQuery(field, queryText, quoted);
        // QueryParser returns null when analysis leaves no terms, for example a lone stop word;
        // substituting a match-nothing query keeps that clause in the query as one that matches
        // nothing.
        return q != null ? q : MATCH_NO_DOCS_QUERY;
    }

    @Override
    protected Query getPrefixQuery(final String field, final String termStr) throws ParseException {
        final Query q = super.getPrefixQuery(field, termStr);
        return q != null ? q : MATCH_NO_DOCS_QUERY;
    }
}
