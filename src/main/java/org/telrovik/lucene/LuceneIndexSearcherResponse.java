package org.telrovik.lucene;

import java.util.ArrayList;

/**
 * One page of entities found, with the limit and offset asked for and the total hits of the whole
 * match.
 */
public class LuceneIndexSearcherResponse<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    private int limit;

    private int offset;

    private int totalHits;

    public LuceneIndexSearcherResponse(int size) {
        super(size);
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotalHits() {
        return totalHits;
    }

    public void setTotalHits(int totalHits) {
        this.totalHits = totalHits;
    }

    @Override
    public String toString() {
        return "limit=" + limit + ", offset=" + offset + ", totalHits=" + totalHits + ", entities="
                + super.toString();
    }
}
