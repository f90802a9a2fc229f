/*
 * Settings for one document field: whether it is the id, its name, its store, index and
 * term-vector modes, a token limit, a format, a value strategy, and the analysis chain
 * AnalyzerWrapper builds from the analyzer, normalizer constructors and filter constructors.
 */
package org.telrovik.lucene.descriptor;

import java.io.Reader;
import java.lang.reflect.Constructor;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.document.Field;
import org.telrovik.lucene.type.LuceneFieldStrategy;

public interface LucenePropertyConfig {
	
	boolean isId();
	String getName();
	
	Field.Store getStore();
	Field.Index getIndex();
	Field.TermVector getTermVector();
	
	/**
	 * AbstractLuceneDocumentDesc caps tokens only when this is positive.
	 */
	int getMaxTokenCount();
	String getFormat();
	
	LuceneFieldStrategy getLuceneFieldStrategy();

	Analyzer getAnalyzer();
	Constructor<? extends Reader> [] getNormalizers();
	Constructor<? extends TokenFilter> [] getFilters();
	
}
