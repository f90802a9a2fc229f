/*
 * Shifts each char from ぁ to ゖ by the fixed gap between ァ and ぁ, so あ becomes ア; other chars pass
 * unchanged and token length stays the same.
 */
package org.telrovik.lucene.filter;

import org.apache.lucene.analysis.TokenStream;

/**
 * ひらがなをカタカナに変換するTokenFilter。
 * 
 * 文字単位の変換操作であるためLengthは変更されない。
 *
 */
public class HiraganaToKatakanaFilter extends CharToCharMappingTokenFilter {
	
	public HiraganaToKatakanaFilter(TokenStream in) {
		super(in);
	}

	
	@Override
	protected char convert(char c) {
		return 'ぁ' <= c && c <= 'ゖ' ? (char)(c + ('ァ' - 'ぁ')) : c;
	}

}
