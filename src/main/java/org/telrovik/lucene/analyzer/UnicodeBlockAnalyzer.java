/*
 * Tokenizes every field's text with a new UnicodeBlockTokenizer on the given reader, whatever the
 * field name.
 */
package org.telrovik.lucene.analyzer;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.util.Version;
import org.telrovik.lucene.tokenizer.UnicodeBlockTokenizer;

public class UnicodeBlockAnalyzer extends Analyzer{

	public UnicodeBlockAnalyzer(){
		this(Version.LUCENE_31);
	}
	
	public UnicodeBlockAnalyzer(final Version matchVersion){}
	
	@Override
	public final TokenStream tokenStream(final String fieldName, final Reader reader) {
		return new UnicodeBlockTokenizer(reader);
	}

	@Override
	public final TokenStream reusableTokenStream(final String fieldName, final Reader reader) throws IOException {
		// Returns a fresh tokenizer per call. Nothing is cached between calls, so concurrent
		// streams do not share state.
		return tokenStream(fieldName, reader);
	}

}
