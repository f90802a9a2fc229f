/*
 * Indexes a property as its toString() text and reads it back as a String, with no other
 * conversion. getField and getTerm share toString, so a null value becomes the empty string in
 * both. A term for a value then equals the field text for it.
 */
package org.telrovik.lucene.type;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.Term;
import org.telrovik.lucene.descriptor.LucenePropertyConfig;

/**
 * Default String strategy.
 * 
 */
@LuceneFieldStrategyType(String.class)
public class LuceneStringStrategy implements LuceneFieldStrategy {

    private static final String EMPTY = "";

    private final String name;

    private final Field.Store store;

    private final Field.Index index;

    /**
     * Constructor.
     * 
     * @param config
     *            LucenePropertyConfig.
     */
    public LuceneStringStrategy(LucenePropertyConfig config) {
        this.name = config.getName();
        this.store = config.getStore();
        this.index = config.getIndex();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Fieldable getField(Object value) {
        // Store and index modes pass through unchanged; with an analyzed index mode the text is
        // split into tokens, which a whole-value term from getTerm may not match.
        return new Field(name, toString(value), store, index);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getValue(Fieldable field) {
        // A null property comes back as the empty string rather than null.
        return (T) field.stringValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Term getTerm(Object value) {
        return new Term(name, toString(value));
    }

    /**
     * Get String value.
     * 
     * @param value
     *            String.
     * @return String value. if value is null, return empty.
     */
    protected String toString(Object value) {
        return (value != null) ? value.toString() : EMPTY;
    }
}
