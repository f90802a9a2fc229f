/*
 * Adds to a field's settings the conversions between an entity's property value, a Lucene field
 * and a search term.
 */
package org.telrovik.lucene.descriptor;

import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.Term;

public interface LucenePropertyDesc<E> extends LucenePropertyConfig{
	
	Fieldable getField(E entity);
	Fieldable getFieldByValue(Object value);
	void setField(E entity, Fieldable field);
	Object getValue(Fieldable field);
	
	Term getTerm(E entity);
	Term getTermByValue(Object value);
	
}
