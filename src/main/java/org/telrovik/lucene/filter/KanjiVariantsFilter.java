/*
 * Replaces four single-char kanji keys with fixed targets through a static table, two of the keys
 * sharing one target; every other char passes through unchanged.
 */
package org.telrovik.lucene.filter;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.TokenStream;

/**
 * 漢字の異体字を正規化する。<br>
 *
 */
@Deprecated
public class KanjiVariantsFilter extends CharToCharMappingTokenFilter {
	
	/**
	 * Keys and values are single chars, so only variants that fit in one char can be listed.
	 */
	private static final Map<Character, Character> MAP = new HashMap<>();
	
	static {
		MAP.put('\ufa11', '\u5d0e');
		MAP.put('\ufa14', '\u6b05');
		MAP.put('\u6989', '\u6b05');
		MAP.put('\ufa1f', '\u81c8');
	}
	
	public KanjiVariantsFilter(TokenStream in) {
		super(in);
	}
	
	
	@Override
	protected char convert(char c) {
		Character another = MAP.get(c);
		
		if(another == null) {
			return c;
		}
		
		return another;
	}

}
