/*
 * Base for document descriptors that finds the id property among the given descriptors. It then
 * registers one analyzer per property name in a PerFieldAnalyzerWrapper, and any field with no
 * registered analyzer falls back to KeywordAnalyzer. The id accessors all delegate to the id
 * property's descriptor.
 */
package org.telrovik.lucene.descriptor;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.analysis.LimitTokenCountAnalyzer;
import org.apache.lucene.analysis.PerFieldAnalyzerWrapper;
import org.apache.lucene.index.Term;
import org.telrovik.lucene.analyzer.AnalyzerWrapper;
import org.telrovik.reflect.IterableUtils;

public abstract class AbstractLuceneDocumentDesc<E> implements LuceneDocumentDesc<E>{
	
	private final PerFieldAnalyzerWrapper analyzer = new PerFieldAnalyzerWrapper(new KeywordAnalyzer());
	private final LucenePropertyDesc<E> idPropDesc;
	
	public AbstractLuceneDocumentDesc(final LucenePropertyDesc<E>[] descs){
		// Searches for a descriptor reporting isId. A null result means none was marked, and
		// construction is rejected just below.
		idPropDesc = IterableUtils.each(descs, new IterableUtils.Find<LucenePropertyDesc<E>>() {
			@Override public boolean call(final LucenePropertyDesc<E> desc) {
				return desc.isId();
			}
		});
		
		if(idPropDesc == null){
			throw new IllegalArgumentException("Requires the ID field");
		}
		
		// Every descriptor, the id one included, gets its own wrapped analyzer. A descriptor whose
		// name is already registered replaces the earlier entry in the per-field map.
		for (final LucenePropertyDesc<E> desc : descs) {
			Analyzer tokenAnalyzer = new AnalyzerWrapper(desc);
			final int maxTokenCount = desc.getMaxTokenCount();
			// Only a positive limit caps tokens; for example, 100 keeps the first 100 tokens of
			// the field. Zero or a negative value leaves the field unlimited.
			if(0 < maxTokenCount){
				tokenAnalyzer = new LimitTokenCountAnalyzer(tokenAnalyzer, maxTokenCount);
			}
			analyzer.addAnalyzer(desc.getName(), tokenAnalyzer);
		}
	}
	
	@Override
	public Analyzer getAnalyzer(){
		return analyzer;
	}
	
	@Override
	public String getIdName() {
		return idPropDesc.getName();
	}
	
	@Override
	public Term getIdTermByEntity(final E entity) {
		return idPropDesc.getTerm(entity);
	}

	@Override
	public Term getIdTermByValue(final Object value) {
		return idPropDesc.getTermByValue(value);
	}
	
}
