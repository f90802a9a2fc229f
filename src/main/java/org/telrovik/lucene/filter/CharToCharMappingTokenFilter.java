package org.telrovik.lucene.filter;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * Passes every char of each term through convert, so the term length stays the same.
 */
public abstract class CharToCharMappingTokenFilter extends TokenFilter {
	
	private final CharTermAttribute termAttr = addAttribute(CharTermAttribute.class);
	
	public CharToCharMappingTokenFilter(final TokenStream in) {
		super(in);
	}
	
	/**
	 * Final, as Lucene asserts for a TokenStream's incrementToken.
	 */
	@Override
	public final boolean incrementToken() throws IOException {
		if(!input.incrementToken()) {
			return false;
		}
		final char[] buffer = termAttr.buffer();
		final int length = termAttr.length();
		for(int i = 0; i < length; i++) {
			buffer[i] = convert(buffer[i]);
		}
		return true;
	}
	
	protected abstract char convert(char c);
	
}
