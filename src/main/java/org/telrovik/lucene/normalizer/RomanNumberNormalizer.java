/*
 * Supplies the parent normalizer with a mapping from single code points to replacement strings:
 * two runs of twelve keys each map to "1" through "12", so results can be two chars long.
 */
package org.telrovik.lucene.normalizer;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * ローマ数字をアラビア数字に変換する。<br>
 * 例: ⅴ->5<br>
 *
 */
public class RomanNumberNormalizer extends CharToStringMappingNormalizer {
	
	
	private static final Map<Integer, String> MAP = new HashMap<>();
	
	static {
		//大文字
		MAP.put(8544, "1");
		MAP.put(8545, "2");
		MAP.put(8546, "3");
		MAP.put(8547, "4");
		MAP.put(8548, "5");
		MAP.put(8549, "6");
		MAP.put(8550, "7");
		MAP.put(8551, "8");
		MAP.put(8552, "9");
		MAP.put(8553, "10");
		MAP.put(8554, "11");
		MAP.put(8555, "12");
		
		//小文字
		MAP.put(8560, "1");
		MAP.put(8561, "2");
		MAP.put(8562, "3");
		MAP.put(8563, "4");
		MAP.put(8564, "5");
		MAP.put(8565, "6");
		MAP.put(8566, "7");
		MAP.put(8567, "8");
		MAP.put(8568, "9");
		MAP.put(8569, "10");
		MAP.put(8570, "11");
		MAP.put(8571, "12");
	}

	
	public RomanNumberNormalizer(Reader in) {
		super(in);
	}


	/**
	 * Returns null for any code point that is not a key.
	 */
	@Override
	protected String convert(int code) {
		return MAP.get(code);
	}

}
