/*
 * Defines a query that matches no documents: its weight has a zero value, ignores normalization
 * and supplies no scorer, so it never contributes hits. The weight is an inner class bound to the
 * enclosing query, which getQuery and its toString read back.
 */
package org.telrovik.lucene.query;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.ComplexExplanation;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Weight;
import org.apache.lucene.util.ToStringUtils;

public class MatchNoDocsQuery extends Query {

    private static final long serialVersionUID = 1663886185814770816L;

    private static final String NAME = MatchNoDocsQuery.class.getSimpleName();

    @Override
    public Weight createWeight(Searcher searcher) throws IOException {
        return new MatchNoDocsWeight();
    }

    @Override
    public String toString(String field) {
        StringBuilder sb = new StringBuilder();
        // Renders as "*: MatchNoDocsQuery", with a "^boost" suffix only when the boost differs
        // from 1, e.g. "*: MatchNoDocsQuery^2.0"; the field argument is ignored.
        sb.append("*:").append(' ').append(NAME);
        sb.append(ToStringUtils.boost(getBoost()));
        return sb.toString();
    }

    private class MatchNoDocsWeight extends Weight {

        private static final long serialVersionUID = 5882359148073188883L;

        @Override
        public Explanation explain(IndexReader reader, int doc) throws IOException {
            // Reports every document as a non-match with value 0.
            return new ComplexExplanation(false, getValue(), NAME);
        }

        @Override
        public Query getQuery() {
            return MatchNoDocsQuery.this;
        }

        @Override
        public float getValue() {
            return 0.0f;
        }

        @Override
        public void normalize(float norm) {
            // do nothing
        }

        @Override
        public Scorer scorer(IndexReader reader, boolean scoreDocsInOrder, boolean topScorer) throws IOException {
            // A null scorer tells the searcher that this reader has no matching documents, so
            // nothing is scored.
            return null;
        }

        @Override
        public float sumOfSquaredWeights() throws IOException {
            return 0.0f;
        }

        public String toString() {
            return "weight(" + MatchNoDocsQuery.this + ")";
        }
    }
}
