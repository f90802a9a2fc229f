/*
 * Runtime annotation on bean fields or methods that marks them as indexed properties.
 * PropDescConverter reads its attributes into a BeanPropertyConfig.
 */
package org.telrovik.lucene.descriptor;

import java.io.Reader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.document.Field;
import org.telrovik.lucene.type.LuceneFieldStrategy;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface BeanLuceneField {
	
	boolean id() default false;
	
	// Empty means the property's own name is used as the field name.
	String name() default "";
	
	Field.Store store() default Field.Store.YES;
	
	Field.Index index() default Field.Index.ANALYZED;
	
	Field.TermVector termVector() default Field.TermVector.NO;
	
	// Zero or negative means no token limit; a positive value caps the number of tokens indexed.
	int maxTokenCount() default 0;
	
	String format() default "";
	
	Class<? extends LuceneFieldStrategy> luceneFieldStrategy() default LuceneFieldStrategy.class;
	
	Class<? extends Analyzer> analyzer() default KeywordAnalyzer.class;
	
	// AnalyzerWrapper chains these through each class's single-argument constructor, taking a
	// Reader for normalizers and a TokenStream for filters.
	Class<? extends Reader> [] normalizers() default {};
	
	Class<? extends TokenFilter> [] filters() default {};
	
}
