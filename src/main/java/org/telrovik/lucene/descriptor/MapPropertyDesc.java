/*
 * Treats the map entry keyed by the configured name as the property. A missing key reads as null
 * and is passed to the value conversions as null.
 */
package org.telrovik.lucene.descriptor;

import java.util.Map;

import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.Term;

public class MapPropertyDesc<T> extends AbstractPropertyDesc<Map<String,T>>{

	private final String name;
	
	public MapPropertyDesc(final LucenePropertyConfig config){
		super(config);
		name = config.getName();
	}

	@Override
	public Fieldable getField(final Map<String, T> entity) {
		return getFieldByValue(entity.get(name));
	}

	@Override
	public void setField(final Map<String, T> entity, final Fieldable field) {
		// The cast to T is unchecked, so a value of another type surfaces only when a caller reads
		// the entry as T.
		entity.put(name, (T)getValue(field));
	}

	@Override
	public Term getTerm(final Map<String, T> entity) {
		return getTermByValue(entity.get(name));
	}

}
