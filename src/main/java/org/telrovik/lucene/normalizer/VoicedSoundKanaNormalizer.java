/*
 * Folds a kana followed by a voiced or semi-voiced mark into its composed full-width form, or into
 * two chars for some semi-voiced pairs. Each slot in read first drains buf, then reads c1 and
 * peeks c2; when nothing composes, c2 is unread so it starts the next slot. buf and the pushback
 * of in carry state between calls, so output order holds for any len.
 */
package org.telrovik.lucene.normalizer;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.LinkedList;
import java.util.Queue;

import org.telrovik.io.Closable;
import org.telrovik.io.ClosingGuardian;
import org.telrovik.io.IOUtils;

/**
 * 濁点・半濁点が後続するカナを合成済みの文字に正規化する。<br>
 * The voiced sound kana normalizer.<br>
 * 
 */
public class VoicedSoundKanaNormalizer extends Reader implements Closable {
	
	private final Object guardian = new ClosingGuardian(this);
	/**
	 * Turns true only after in.close() returns; if that throws, isClosed stays false.
	 */
	private boolean closed = false;
	
	/**
	 * Holds the second char of a two-char result until a later slot; an offer only happens in a
	 * slot that found it empty, so it never holds more than one char.
	 */
	private final Queue<Character> buf = new LinkedList<>();
	/**
	 * The unread at the end of read needs room for one pushed-back char, or PushbackReader throws
	 * IOException.
	 */
	private final PushbackReader in;
	
	public VoicedSoundKanaNormalizer(final Reader in) {
		this(IOUtils.toPushbackReader(in));
	}
	
	public VoicedSoundKanaNormalizer(final PushbackReader in) {
		// Passing in makes it the lock object of this Reader.
		super(in);
		this.in = in;
	}

	
	@Override
	public int read(final char[] cbuf, final int off, final int len) throws IOException {
		final int limit = off + len;
		int read = 0;
		
		for(int i = off; i < limit; i++) {
			// A queued char fills this slot before any new input: with len 1 and input セﾟ, the
			// first call returns ツ and the next returns ェ.
			if(!buf.isEmpty()) {
				cbuf[i] = buf.poll();
				read++;
				continue;
			}
			final int c1 = in.read();
			if(c1 < 0) {
				break;
			}
			// Counted now because every path below writes cbuf[i].
			read++;
			
			final int c2 = in.read();
			// End of input right after c1 writes it unchanged and stops, so the last char is never
			// composed.
			if(c2 < 0) {
				cbuf[i] = (char)c1;
				break;
			}
			// 濁点
			if(c2 == 'ﾞ' || c2 == '゛' || c2 == '\u3099') {
			// A match writes the composed char and continues, consuming both c1 and the mark;
			// half-width bases give full-width results, so ｶﾞ becomes ガ.
			switch(c1) {
			case 'か': cbuf[i] = 'が'; continue;
			case 'き': cbuf[i] = 'ぎ'; continue;
			case 'く': cbuf[i] = 'ぐ'; continue;
			case 'け': cbuf[i] = 'げ'; continue;
			case 'こ': cbuf[i] = 'ご'; continue;
			case 'さ': cbuf[i] = 'ざ'; continue;
			case 'し': cbuf[i] = 'じ'; continue;
			case 'す': cbuf[i] = 'ず'; continue;
			case 'せ': cbuf[i] = 'ぜ'; continue;
			case 'そ': cbuf[i] = 'ぞ'; continue;
			case 'た': cbuf[i] = 'だ'; continue;
			case 'ち': cbuf[i] = 'ぢ'; continue;
			case 'つ': cbuf[i] = 'づ'; continue;
			case 'て': cbuf[i] = 'で'; continue;
			case 'と': cbuf[i] = 'ど'; continue;
			case 'は': cbuf[i] = 'ば'; continue;
			case 'ひ': cbuf[i] = 'び'; continue;
			case 'ふ': cbuf[i] = 'ぶ'; continue;
			case 'へ': cbuf[i] = 'べ'; continue;
			case 'ほ': cbuf[i] = 'ぼ'; continue;
			case 'カ': case 'ｶ': cbuf[i] = 'ガ'; continue;
			case 'キ': case 'ｷ': cbuf[i] = 'ギ'; continue;
			case 'ク': case 'ｸ': cbuf[i] = 'グ'; continue;
			case 'ケ': case 'ｹ': cbuf[i] = 'ゲ'; continue;
			case 'コ': case 'ｺ': cbuf[i] = 'ゴ'; continue;
			case 'サ': case 'ｻ': cbuf[i] = 'ザ'; continue;
			case 'シ': case 'ｼ': cbuf[i] = 'ジ'; continue;
			case 'ス': case 'ｽ': cbuf[i] = 'ズ'; continue;
			case 'セ': case 'ｾ': cbuf[i] = 'ゼ'; continue;
			case 'ソ': case 'ｿ': cbuf[i] = 'ゾ'; continue;
			case 'タ': case 'ﾀ': cbuf[i] = 'ダ'; continue;
			case 'チ': case 'ﾁ': cbuf[i] = 'ヂ'; continue;
			case 'ツ': case 'ﾂ': cbuf[i] = 'ヅ'; continue;
			case 'テ': case 'ﾃ': cbuf[i] = 'デ'; continue;
			case 'ト': case 'ﾄ': cbuf[i] = 'ド'; continue;
			case 'ハ': case 'ﾊ': cbuf[i] = 'バ'; continue;
			case 'ヒ': case 'ﾋ': cbuf[i] = 'ビ'; continue;
			case 'フ': case 'ﾌ': cbuf[i] = 'ブ'; continue;
			case 'ヘ': case 'ﾍ': cbuf[i] = 'ベ'; continue;
			case 'ホ': case 'ﾎ': cbuf[i] = 'ボ'; continue;
			// No match falls past the semi-voiced test, which a voiced mark cannot pass, down to
			// the unread.
			default:
				// 濁点がつけられない文字の場合は無視してそのまま返す
				break;
			}
			}
			// 半濁点
			if(c2 == 'ﾟ' || c2 == '゜' || c2 == '\u309a') {
			switch(c1) {
			// For these bases the mark is dropped and the base kept, so カﾟ and ｶﾟ both give カ.
			case 'う': cbuf[i] = 'う'; continue;
			case 'か': cbuf[i] = 'か'; continue;
			case 'き': cbuf[i] = 'き'; continue;
			case 'く': cbuf[i] = 'く'; continue;
			case 'け': cbuf[i] = 'け'; continue;
			case 'こ': cbuf[i] = 'こ'; continue;
			// These yield two chars, the first in this slot and the second queued in buf, so さ゜
			// gives つぁ.
			case 'さ': cbuf[i] = 'つ'; buf.offer('ぁ'); continue;
			case 'し': cbuf[i] = 'つ'; buf.offer('ぃ'); continue;
			case 'す': cbuf[i] = 'つ'; buf.offer('ぅ'); continue;
			case 'せ': cbuf[i] = 'つ'; buf.offer('ぇ'); continue;
			case 'そ': cbuf[i] = 'つ'; buf.offer('ぉ'); continue;
			case 'つ': cbuf[i] = 'と'; buf.offer('ぅ'); continue;
			case 'と': cbuf[i] = 'と'; buf.offer('ぅ'); continue;
			case 'は': cbuf[i] = 'ぱ'; continue;
			case 'ひ': cbuf[i] = 'ぴ'; continue;
			case 'ふ': cbuf[i] = 'ぷ'; continue;
			case 'へ': cbuf[i] = 'ぺ'; continue;
			case 'ほ': cbuf[i] = 'ぽ'; continue;
			case 'ら': cbuf[i] = 'ら'; continue;
			case 'り': cbuf[i] = 'り'; continue;
			case 'る': cbuf[i] = 'る'; continue;
			case 'れ': cbuf[i] = 'れ'; continue;
			case 'ろ': cbuf[i] = 'ろ'; continue;
			case 'ウ': case 'ｳ': cbuf[i] = 'ウ'; continue;
			case 'カ': case 'ｶ': cbuf[i] = 'カ'; continue;
			case 'キ': case 'ｷ': cbuf[i] = 'キ'; continue;
			case 'ク': case 'ｸ': cbuf[i] = 'ク'; continue;
			case 'ケ': case 'ｹ': cbuf[i] = 'ケ'; continue;
			case 'コ': case 'ｺ': cbuf[i] = 'コ'; continue;
			case 'サ': case 'ｻ': cbuf[i] = 'ツ'; buf.offer('ァ'); continue;
			case 'シ': case 'ｼ': cbuf[i] = 'ツ'; buf.offer('ィ'); continue;
			case 'ス': case 'ｽ': cbuf[i] = 'ツ'; buf.offer('ゥ'); continue;
			case 'セ': case 'ｾ': cbuf[i] = 'ツ'; buf.offer('ェ'); continue;
			case 'ソ': case 'ｿ': cbuf[i] = 'ツ'; buf.offer('ォ'); continue;
			case 'ツ': case 'ﾂ': cbuf[i] = 'ト'; buf.offer('ゥ'); continue;
			case 'ト': case 'ﾄ': cbuf[i] = 'ト'; buf.offer('ゥ'); continue;
			case 'ハ': case 'ﾊ': cbuf[i] = 'パ'; continue;
			case 'ヒ': case 'ﾋ': cbuf[i] = 'ピ'; continue;
			case 'フ': case 'ﾌ': cbuf[i] = 'プ'; continue;
			case 'ヘ': case 'ﾍ': cbuf[i] = 'ペ'; continue;
			case 'ホ': case 'ﾎ': cbuf[i] = 'ポ'; continue;
			case 'ラ': case 'ﾗ': cbuf[i] = 'ラ'; continue;
			case 'リ': case 'ﾘ': cbuf[i] = 'リ'; continue;
			case 'ル': case 'ﾙ': cbuf[i] = 'ル'; continue;
			case 'レ': case 'ﾚ': cbuf[i] = 'レ'; continue;
			case 'ロ': case 'ﾛ': cbuf[i] = 'ロ'; continue;
			default:
				// 半濁点がつけられない文字の場合は無視してそのまま返す
				break;
			}
			}
			// 合成できない場合は1文字目をそのまま返し、2文字目は読み戻す
			cbuf[i] = (char)c1;
			// The pushed-back char becomes c1 of the next slot, so a mark after a base that takes
			// no mark passes through unchanged.
			in.unread(c2);
		}
		
		// Nothing written means the input is exhausted and buf is empty, which a Reader reports as
		// -1.
		return read == 0 ? -1 : read;
	}
	
	
	public boolean isClosed() {
		return closed;
	}

	
	@Override
	public void close() throws IOException {
		in.close();
		closed = true;
	}


}
