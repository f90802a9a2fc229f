/*
 * A mutable, fluent implementation of LucenePropertyConfig. Each setter returns this cast to the
 * caller's chosen type, so chains started on a subclass keep that subclass type. Getters supply
 * defaults for unset values. Class-valued settings are turned into instances or constructors by
 * reflection on every call, so each getAnalyzer call returns a new analyzer.
 */
package org.telrovik.lucene.descriptor;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Field;
import org.apache.lucene.util.Version;
import org.telrovik.lucene.type.LuceneFieldStrategy;
import org.telrovik.lucene.type.LuceneFieldStrategyType;
import org.telrovik.lucene.type.LuceneStringStrategy;
import org.telrovik.reflect.InvocationTargetRuntimeException;
import org.telrovik.reflect.IterableUtils;

public class SimplePropertyConfig implements LucenePropertyConfig{

	private static final String EMPTY = "";
	
	private final String name;
	private boolean id = false;
	private Field.Store store;
	private Field.Index index;
	private Field.TermVector termVector;
	private int maxTokenCount = 0;
	private String format;
	private Class<? extends LuceneFieldStrategy> strategy;
	private Class<? extends Analyzer> analyzer;
	private Class<? extends Reader>[] normalizers;
	private Class<? extends TokenFilter>[] filters;
	
	/**
	 * The name is the only required setting. The others may stay unset and fall back to getter
	 * defaults.
	 */
	public SimplePropertyConfig(final String name){
		if(name == null) throw new NullPointerException("name");
		this.name = name;
	}
	
	public <T extends SimplePropertyConfig> T id(){
		return id(true);
	}
	
	/**
	 * T is unchecked: assigning the result to a subclass this object is not an instance of fails
	 * with a ClassCastException at the call site.
	 */
	public <T extends SimplePropertyConfig> T id(final boolean id){
		this.id = id;
		return (T) this;
	}
	
	public <T extends SimplePropertyConfig> T store(final Field.Store store){
		this.store = store;
		return (T) this;
	}
	
	public <T extends SimplePropertyConfig> T index(final Field.Index index){
		this.index = index;
		return (T) this;
	}
	
	public <T extends SimplePropertyConfig> T termVector(final Field.TermVector termVector){
		this.termVector = termVector;
		return (T) this;
	}
	
	public <T extends SimplePropertyConfig> T maxTokenCount(final int maxTokenCount){
		this.maxTokenCount = maxTokenCount;
		return (T) this;
	}
	
	public <T extends SimplePropertyConfig> T format(final String format){
		this.format = format;
		return (T) this;
	}
	
	public <T extends SimplePropertyConfig> T luceneFieldStrategy(final Class<? extends LuceneFieldStrategy> strategy){
		this.strategy = strategy;
		return (T) this;
	}
	
	public <T extends SimplePropertyConfig> T analyzer(final Class<? extends Analyzer> analyzer){
		this.analyzer = analyzer;
		return (T) this;
	}
	
	/**
	 * The varargs array is stored by reference, and the class lookup happens later in
	 * getNormalizers.
	 */
	public <T extends SimplePropertyConfig> T normalizers(final Class<? extends Reader>... normalizers){
		this.normalizers = normalizers;
		return (T) this;
	}
	
	public <T extends SimplePropertyConfig> T filters(final Class<? extends TokenFilter>... filters){
		this.filters = filters;
		return (T) this;
	}
	
	@Override
	public boolean isId(){
		return id;
	}
	
	@Override
	public String getName(){
		return name;
	}

	@Override
	public Field.Store getStore(){
		return store != null ? store : Field.Store.YES;
	}
	
	@Override
	public Field.Index getIndex(){
		return index != null ? index : Field.Index.ANALYZED;
	}
	
	@Override
	public Field.TermVector getTermVector(){
		return termVector != null ? termVector : Field.TermVector.NO;
	}
	
	@Override
	public int getMaxTokenCount(){
		return maxTokenCount;
	}

	@Override
	public String getFormat(){
		return format != null ? format : EMPTY;
	}
	
	/**
	 * A strategy class counts only when it carries LuceneFieldStrategyType. An unannotated class
	 * is treated as absent, and BeanDocumentDesc replaces it with the factory's choice.
	 */
	public boolean hasLuceneFieldStrategy(){
		return strategy != null && strategy.getAnnotation(LuceneFieldStrategyType.class) != null;
	}
	
	/**
	 * With no class set, the result is a LuceneStringStrategy over this config. Otherwise the
	 * class is built through its public constructor taking a LucenePropertyConfig. An exception
	 * from that constructor is rethrown as its cause, and a missing constructor is reported as an
	 * unsupported strategy.
	 */
	@Override
	public LuceneFieldStrategy getLuceneFieldStrategy(){
		if(strategy == null)
			return new LuceneStringStrategy(this);
		
		try {
			return createCtor(strategy, LucenePropertyConfig.class).newInstance(this);
		}catch (final InvocationTargetException e) {
			throw new InvocationTargetRuntimeException(e.getCause());
		}catch (final Exception e) {
			throw new UnsupportedOperationException("Unsupported LuceneFieldStrategy: " + strategy.getName(), e);
		}
	}
	
	@Override
	public Analyzer getAnalyzer(){
		// Unset means no tokenizing: the whole value becomes one token.
		if(analyzer == null) 
			return new KeywordAnalyzer();
		
		// Prefer a (Version) constructor, fall back to the default constructor
		try {
			// Any failure here, including a Version constructor that throws, is swallowed, and the
			// no-argument constructor is tried next.
			return createCtor(analyzer, Version.class).newInstance(Version.LUCENE_31);
		}catch (final Exception e) {}
		
		try {
			// Reached for analyzers with only a no-argument constructor. Only here does a
			// constructor's exception propagate, as its cause.
			return createCtor(analyzer).newInstance();
		}catch (final InvocationTargetException e) {
			throw new InvocationTargetRuntimeException(e.getCause());
		}catch (final Exception e) {
			throw new UnsupportedOperationException("Unsupported Analyzer: " + analyzer.getName(), e);
		}
	}
	
	@Override
	public Constructor<? extends Reader>[] getNormalizers() {
		// Unset gives an empty array, so AnalyzerWrapper's loop runs zero times. A class lacking
		// the needed constructor fails at this call, not while tokenizing.
		if(normalizers == null) return new Constructor[0];
		return IterableUtils.each(normalizers, WRAP_NORMALIZER_CTOR, new Constructor[0]);
	}

	@Override
	public Constructor<? extends TokenFilter>[] getFilters() {
		if(filters == null) return new Constructor[0];
		return IterableUtils.each(filters, WRAP_FILTER_CTOR, new Constructor[0]);
	}
	
	private static final IterableUtils.Wrap<Class<? extends Reader>, Constructor<? extends Reader>> WRAP_NORMALIZER_CTOR
		= new IterableUtils.Wrap<Class<? extends Reader>, Constructor<? extends Reader>>() {
			@Override public Constructor<? extends Reader> call(final Class<? extends Reader> normalizer) {
				// The parameter must be exactly Reader, because getConstructor matches declared
				// types exactly.
				return createCtor(normalizer, Reader.class);
			}
	};
	
	private static final IterableUtils.Wrap<Class<? extends TokenFilter>, Constructor<? extends TokenFilter>> WRAP_FILTER_CTOR
		= new IterableUtils.Wrap<Class<? extends TokenFilter>, Constructor<? extends TokenFilter>>() {
			@Override public Constructor<? extends TokenFilter> call(final Class<? extends TokenFilter> filter) {
				// The parameter must be exactly TokenStream. A filter whose only constructor takes
				// a narrower type is not found and fails.
				return createCtor(filter, TokenStream.class);
			}
	};
	
	/**
	 * Looks up only public constructors with these exact parameter types. Any failure becomes
	 * UnsupportedOperationException with a message such as "Failed to get the constructor
	 * Foo([class java.io.Reader])".
	 */
	private static <T> Constructor<? extends T> createCtor(final Class<? extends T> targetClass, final Class<?> ... parameterTypes){
		try{
			return targetClass.getConstructor(parameterTypes);
		}catch (final Exception e) {
			final String fmt = "Failed to get the constructor %s(%s)";
			throw new UnsupportedOperationException(String.format(fmt, targetClass.getName(), Arrays.toString(parameterTypes)), e);
		}
	}
	
}
