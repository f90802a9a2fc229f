package org.telrovik.lucene.type;

import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.Term;

/**
 * This interface converts between property values and Lucene document field information.
 *
 */
public interface LuceneFieldStrategy {

    /**
     * Makes a field value information from property value.
     *
     * @param value Lucene property value
     * @return Lucene document field values
     */
    Fieldable getField(Object value);

    /**
     * Makes the property value from a field value of Lucene document.
     *
     * @param field field value of Lucene document
     * @return property value
     */
    <T> T getValue(Fieldable field);

    /**
     * Makes a field term from property value.
     *
     * @param value Lucene property value
     * @return Lucene term
     */
    Term getTerm(Object value);

}
