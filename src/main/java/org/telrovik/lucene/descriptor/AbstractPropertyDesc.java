/*
 * Serves as the base for property descriptors: subclasses pass a config to the constructor, and
 * each settings getter reads that config again on every call. The three conversions, value to
 * Field, Field to value and value to Term, all go through one strategy, so a property writes,
 * reads and looks up its values with the same strategy object.
 */
package org.telrovik.lucene.descriptor;

import java.io.Reader;
import java.lang.reflect.Constructor;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.Term;
import org.telrovik.lucene.type.LuceneFieldStrategy;

/**
 * Answers the config getters from its config, and converts values through the config's strategy,
 * taken once.
 */
public abstract class AbstractPropertyDesc<E> implements LucenePropertyDesc<E> {
	
	private final LucenePropertyConfig config;
	private final LuceneFieldStrategy strategy;
	
	public AbstractPropertyDesc(final LucenePropertyConfig config){
		this.config = config;
		// Read once here: if the config later returns another strategy, this descriptor keeps the
		// first one, while the other getters follow the config.
		this.strategy = config.getLuceneFieldStrategy();
	}
	
	@Override
	public boolean isId(){
		return config.isId();
	}
	
	@Override
	public String getName(){
		return config.getName();
	}
	
	@Override
	public Field.Store getStore(){
		return config.getStore();
	}
	
	@Override
	public Field.Index getIndex(){
		return config.getIndex();
	}
	
	@Override
	public Field.TermVector getTermVector(){
		return config.getTermVector();
	}
	
	@Override
	public int getMaxTokenCount(){
		return config.getMaxTokenCount();
	}
	
	@Override
	public String getFormat(){
		return config.getFormat();
	}
	
	@Override
	public LuceneFieldStrategy getLuceneFieldStrategy(){
		return strategy;
	}
	
	@Override
	public Analyzer getAnalyzer(){
		return config.getAnalyzer();
	}
	
	@Override
	public Constructor<? extends Reader>[] getNormalizers(){
		return config.getNormalizers();
	}
	
	@Override
	public Constructor<? extends TokenFilter>[] getFilters(){
		return config.getFilters();
	}
	
	@Override
	public Fieldable getFieldByValue(final Object value){
		return strategy.getField(value);
	}
	
	@Override
	public Object getValue(final Fieldable field){
		return strategy.getValue(field);
	}
	
	/**
	 * Uses the same strategy as getFieldByValue, to find documents by a value.
	 */
	@Override
	public Term getTermByValue(final Object value){
		return strategy.getTerm(value);
	}
	
}
