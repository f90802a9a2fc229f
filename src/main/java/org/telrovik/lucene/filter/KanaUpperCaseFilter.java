/*
 * Maps small hiragana, small full-width katakana and small half-width katakana to their full-size
 * forms through a static table, one char in and one char out, so token length is kept; half-width
 * small kana map to half-width full-size kana, not to full-width ones.
 */
package org.telrovik.lucene.filter;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.TokenStream;

/**
 * 小書きのカナを通常の大きさのカナに変換する。
 * 
 */
public class KanaUpperCaseFilter extends CharToCharMappingTokenFilter {
	
	/**
	 * Filled once in the static block and only read afterwards; any char that is not a key,
	 * including every full-size kana, is returned unchanged by convert.
	 */
	private static final Map<Character, Character> MAP = new HashMap<>();
	
	static {
		// ひらがなの小文字
		MAP.put('ぁ', 'あ');
		MAP.put('ぃ', 'い');
		MAP.put('ぅ', 'う');
		MAP.put('ぇ', 'え');
		MAP.put('ぉ', 'お');
		MAP.put('っ', 'つ');
		MAP.put('ゃ', 'や');
		MAP.put('ゅ', 'ゆ');
		MAP.put('ょ', 'よ');
		MAP.put('ゎ', 'わ');
		MAP.put('ゕ', 'か');
		MAP.put('ゖ', 'け');

		// カタカナの小文字
		MAP.put('ァ', 'ア');
		MAP.put('ィ', 'イ');
		MAP.put('ゥ', 'ウ');
		MAP.put('ェ', 'エ');
		MAP.put('ォ', 'オ');
		MAP.put('ッ', 'ツ');
		MAP.put('ャ', 'ヤ');
		MAP.put('ュ', 'ユ');
		MAP.put('ョ', 'ヨ');
		MAP.put('ヮ', 'ワ');
		MAP.put('ヵ', 'カ');
		MAP.put('ヶ', 'ケ');
		MAP.put('ㇰ', 'ク');
		MAP.put('ㇱ', 'シ');
		MAP.put('ㇲ', 'ス');
		MAP.put('ㇳ', 'ト');
		MAP.put('ㇴ', 'ヌ');
		MAP.put('ㇵ', 'ハ');
		MAP.put('ㇶ', 'ヒ');
		MAP.put('ㇷ', 'フ');
		MAP.put('ㇸ', 'ヘ');
		MAP.put('ㇹ', 'ホ');
		MAP.put('ㇺ', 'ム');
		MAP.put('ㇻ', 'ラ');
		MAP.put('ㇼ', 'リ');
		MAP.put('ㇽ', 'ル');
		MAP.put('ㇾ', 'レ');
		MAP.put('ㇿ', 'ロ');
		
		// 半角カナの小文字
		MAP.put('ｧ', 'ｱ');
		MAP.put('ｨ', 'ｲ');
		MAP.put('ｩ', 'ｳ');
		MAP.put('ｪ', 'ｴ');
		MAP.put('ｫ', 'ｵ');
		MAP.put('ｬ', 'ﾔ');
		MAP.put('ｭ', 'ﾕ');
		MAP.put('ｮ', 'ﾖ');
		MAP.put('ｯ', 'ﾂ');
	}
	
	public KanaUpperCaseFilter(TokenStream in) {
		super(in);
	}
	
	
	@Override
	protected char convert(char c) {
		// A null lookup result means no mapping, so the input char itself is returned.
		Character another = MAP.get(c);
		
		if(another == null) {
			return c;
		}
		
		return another;
	}

}
