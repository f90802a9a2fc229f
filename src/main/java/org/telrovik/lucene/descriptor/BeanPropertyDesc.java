/*
 * Binds a descriptor to one bean property through its PropDesc. Reading passes the property's
 * value to the inherited field and term conversions, and writing converts a stored field back and
 * sets the result on the bean.
 */
package org.telrovik.lucene.descriptor;

import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.Term;
import org.telrovik.reflect.PropDesc;

public class BeanPropertyDesc<E> extends AbstractPropertyDesc<E> {
	
	private final PropDesc desc;
	
	public BeanPropertyDesc(final BeanPropertyConfig config){
		super(config);
		desc = config.getPropDesc();
	}
	
	@Override
	public Fieldable getField(final E bean) {
		return getFieldByValue(desc.get(bean));
	}
	
	@Override
	public void setField(final E bean, final Fieldable fieldable) {
		desc.set(bean, getValue(fieldable));
	}
	
	@Override
	public Term getTerm(final E bean) {
		return getTermByValue(desc.get(bean));
	}
	
}
