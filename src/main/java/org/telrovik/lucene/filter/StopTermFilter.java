/*
 * Drops tokens that a subclass marks through contains while keeping later positions consistent:
 * incrementToken pulls from input until a token is kept, adding the increments of IGNORE tokens to
 * that token, while IGNORE_KEEP_POSITION tokens vanish without leaving a gap.
 */
package org.telrovik.lucene.filter;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

public abstract class StopTermFilter extends TokenFilter {
	
	private final CharTermAttribute termAttr = addAttribute(CharTermAttribute.class);
	private final PositionIncrementAttribute posAttr = addAttribute(PositionIncrementAttribute.class);
	
	public StopTermFilter(final TokenStream in) {
		super(in);
	}
	

	@Override
	public boolean incrementToken() throws IOException {
		int skippedPos = 0;	// 位置情報を正規化

		while(input.incrementToken()) {
			switch (contains(termAttr.buffer(), termAttr.length())) {

				// 返す場合はTokenの位置情報を補完する
				case KEEP:
					// E.g. a, a dropped IGNORE token and b, each with increment 1: b gets 2; were
					// it IGNORE_KEEP_POSITION, b gets 1.
					final int newPos = posAttr.getPositionIncrement() + skippedPos;
					posAttr.setPositionIncrement(newPos);
					return true;

				// 捨てる場合
				case IGNORE_KEEP_POSITION:
					continue;
					
				// 捨てるがPosition情報を加算する
				case IGNORE:
					skippedPos += posAttr.getPositionIncrement();
					continue;
			}
		}

		// Tokenないなら戻る
		return false;
	}

	
	/**
	 * Only the first termLength chars of termBuffer belong to the current token.
	 */
	abstract protected TokenProcess contains(char[] termBuffer, int termLength);
	
	protected enum TokenProcess {
		IGNORE,
		IGNORE_KEEP_POSITION,
		KEEP
	}
}
