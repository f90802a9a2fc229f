/*
 * Maps a bean class to Lucene documents and back. Property descriptors come either from properties
 * carrying BeanLuceneField, scanned through PropsDesc, or from explicit BeanPropertyConfig
 * objects. Both paths fill in a field strategy from the factory when needed and end in the
 * package-private constructor. createDocument adds one field per descriptor in array order.
 * createEntity builds the bean through its public no-argument constructor and copies back each
 * field the document holds.
 */
package org.telrovik.lucene.descriptor;

import java.lang.reflect.Constructor;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.telrovik.lucene.type.LuceneFieldStrategyFactory;
import org.telrovik.reflect.InvocationTargetRuntimeException;
import org.telrovik.reflect.IterableUtils;
import org.telrovik.reflect.PropDesc;
import org.telrovik.reflect.PropsDesc;

public class BeanDocumentDesc<E> extends AbstractLuceneDocumentDesc<E>{

	/**
	 * Shared by every constructor that takes no factory of its own.
	 */
	protected static final LuceneFieldStrategyFactory DEFAULT_STRATEGY_FACTORY = new LuceneFieldStrategyFactory();
	
	private final Constructor<E> ctor;
	private final LucenePropertyDesc<E>[] descs;
	
	public BeanDocumentDesc(final Class<E> beanClass) {
		this(beanClass, DEFAULT_STRATEGY_FACTORY);
	}
	
	public BeanDocumentDesc(final Class<E> beanClass, final LuceneFieldStrategyFactory strategyFactory) {
		// Converts each annotated property with PropDescConverter. The result is cast unchecked to
		// the element type.
		this(beanClass, strategyFactory,
			((BeanPropertyDesc<E>[]) new PropsDesc(beanClass, BeanLuceneField.class)
				.wrap(new PropDescConverter<E>(strategyFactory), new BeanPropertyDesc<?>[0])));
	}

	public BeanDocumentDesc(final Class<E> beanClass, final BeanPropertyConfig ... configs) {
		this(beanClass, DEFAULT_STRATEGY_FACTORY, configs);
	}
	
	public BeanDocumentDesc(final Class<E> beanClass, final LuceneFieldStrategyFactory strategyFactory, final BeanPropertyConfig ... configs) {
		this(beanClass, strategyFactory,
			((BeanPropertyDesc<E>[]) IterableUtils.each(configs, new ConfigConverter<E>(beanClass, strategyFactory), new BeanPropertyDesc<?>[0])));
	}
	
	/**
	 * super runs first, so a missing id property is reported before a missing constructor.
	 */
	BeanDocumentDesc(final Class<E> beanClass, final LuceneFieldStrategyFactory strategyFactory, final BeanPropertyDesc<E> [] descs){
		super(descs);
		this.descs = descs;
		try {
			// getConstructor finds only a public no-argument constructor. A private or
			// argument-taking one fails here.
			ctor = beanClass.getConstructor();
		} catch (final NoSuchMethodException e) {
			final String msg = "Requires the default constructor: " + beanClass;
			throw new IllegalArgumentException(msg, e);
		}
	}
	
	/**
	 * Copies every annotation attribute onto a config. An empty annotation name falls back to the
	 * property name, so a property "title" with name "" becomes field "title".
	 */
	private static class PropDescConverter<E> implements PropsDesc.WrapCallback<BeanPropertyDesc<E>> {
		
		private final LuceneFieldStrategyFactory factory;
		
		public PropDescConverter(final LuceneFieldStrategyFactory factory) {
			this.factory = factory;
		}
		
		@Override
		public BeanPropertyDesc<E> call(final PropDesc desc) {
			final BeanLuceneField annotation = desc.getAnnotation(BeanLuceneField.class);
			final String name = annotation.name().isEmpty() ? desc.getName() : annotation.name();
			final BeanPropertyConfig config = new BeanPropertyConfig(name, desc);
			config.id(annotation.id()).format(annotation.format());
			config.luceneFieldStrategy(annotation.luceneFieldStrategy());
			config.store(annotation.store()).index(annotation.index()).termVector(annotation.termVector()).maxTokenCount(annotation.maxTokenCount());
			config.analyzer(annotation.analyzer());
			config.normalizers(annotation.normalizers()).filters(annotation.filters());
			return new BeanPropertyDesc<E>(bindStrategyIfNeeded(config, factory));
		}
	}
	
	/**
	 * Validates explicit configs one at a time. The counter i is the index used in error messages
	 * and advances only after a config passes, so it matches the array position while configs are
	 * converted in order.
	 */
	private static class ConfigConverter<E> implements IterableUtils.Wrap<BeanPropertyConfig, BeanPropertyDesc<E>> {
		
		private final Class<E> beanClass;
		private final LuceneFieldStrategyFactory factory;
		private int i = 0;
		
		public ConfigConverter(final Class<E> beanClass, final LuceneFieldStrategyFactory factory) {
			this.beanClass = beanClass;
			this.factory = factory;
		}
		
		@Override
		public BeanPropertyDesc<E> call(final BeanPropertyConfig config) {
			if(config == null){
				throw new NullPointerException("configs[" + i + "]");
			}
			
			final Class<?> propClass = config.getPropDesc().getDeclaringClass();
			// Classes are compared by identity, so a config whose property is declared in a
			// superclass or subclass of beanClass is rejected.
			if(propClass != beanClass){
				throw new IllegalArgumentException("beanClass: " + beanClass + " but configs[" + i + "].declaringClass: " + propClass);
			}
			i++;
			return new BeanPropertyDesc<E>(bindStrategyIfNeeded(config, factory));
		}
	}
	
	/**
	 * Keeps a strategy the config already accepts. Otherwise it asks the factory for one matching
	 * the property's declared type.
	 */
	private static BeanPropertyConfig bindStrategyIfNeeded(final BeanPropertyConfig config, final LuceneFieldStrategyFactory factory){
		if(config.hasLuceneFieldStrategy()) return config;
		
		final Class<?> type = config.getPropDesc().getType();
		return config.luceneFieldStrategy(factory.getLuceneFieldStrategy(type));
	}
	
	@Override
	public Document createDocument(final E bean) {
		final Document doc = new Document();
		// A field is added for every descriptor, in descriptor order, including the id property.
		for (final LucenePropertyDesc<E> desc : descs) {
			doc.add(desc.getField(bean));
		}
		return doc;
	}
	
	@Override
	public E createEntity(final Document document) {
		E entity;
		try {
			entity = ctor.newInstance();
		} catch (final Exception e) {
			final String msg = "Failed to create entity: " + ctor;
			// For a constructor that threw, the cause is the constructor's own exception.
			// Otherwise the reflection failure itself is reported.
			throw new InvocationTargetRuntimeException(msg, e.getCause() != null ? e.getCause() : e);
		}
		
		for (LucenePropertyDesc<E> desc : descs) {
			// Absent fields are skipped, so those properties keep the values the no-argument
			// constructor gave them. Only the first field with a given name is read back.
			Fieldable fieldable = document.getFieldable(desc.getName());
			if(null != fieldable) desc.setField(entity, fieldable);
		}
		return entity;
	}

}
