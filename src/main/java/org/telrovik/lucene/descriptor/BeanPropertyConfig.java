package org.telrovik.lucene.descriptor;

import org.telrovik.reflect.PropDesc;

/**
 * A property config that also names the bean property it reads and writes.
 */
public class BeanPropertyConfig extends SimplePropertyConfig {
	
	private final PropDesc desc;
	
	public BeanPropertyConfig(final String name, final PropDesc desc){
		super(name);
		this.desc = desc;
	}
	
	public PropDesc getPropDesc(){
		return desc;
	}
	
}
