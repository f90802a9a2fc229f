/*
 * Splits every field's text into one-character tokens with an NGramTokenizer whose minimum and
 * maximum gram are both 1, so "abc" yields a, b and c.
 */
package org.telrovik.lucene.analyzer;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.ngram.NGramTokenizer;
import org.apache.lucene.util.Version;

public class UniGramAnalyzer extends Analyzer{

	public UniGramAnalyzer(){
		this(Version.LUCENE_31);
	}
	
	public UniGramAnalyzer(final Version matchVersion){}
	
	@Override
	public final TokenStream tokenStream(final String fieldName, final Reader reader) {
		return new NGramTokenizer(reader, 1, 1);
	}

	@Override
	public final TokenStream reusableTokenStream(final String fieldName, final Reader reader) throws IOException {
		// Builds a fresh tokenizer on each call instead of reusing one, so the same analyzer
		// serves any number of readers.
		return tokenStream(fieldName, reader);
	}

}
