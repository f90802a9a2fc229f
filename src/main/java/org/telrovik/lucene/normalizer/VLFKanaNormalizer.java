package org.telrovik.lucene.normalizer;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

import org.telrovik.io.Closable;
import org.telrovik.io.ClosingGuardian;
import org.telrovik.io.IOUtils;

/**
 * ヴ行などのカナの拡張表記を一般的な表記（バ行）に置き換える。<br>
 * 
 */
public class VLFKanaNormalizer extends Reader implements Closable {
	
	private final Object guardian = new ClosingGuardian(this);
	private boolean closed = false;
	
	/**
	 * Up to two chars are unread before the next read (ﾞ and the char after it), so the pushback
	 * needs room for two.
	 */
	private final PushbackReader in;
	
	public VLFKanaNormalizer(final Reader in) {
		this(IOUtils.toPushbackReader(in));
	}
	
	public VLFKanaNormalizer(final PushbackReader in) {
		super(in);
		this.in = in;
	}

	
	/**
	 * Returns -1 only when nothing was written. After ゔ, ヴ or ｳ one more char is read, and it is
	 * pushed back if it does not combine.
	 */
	@Override
	public int read(final char[] cbuf, final int off, final int len) throws IOException {
		final int limit = off + len;
		int read = 0;
		
		for(int i = off; i < limit; i++) {
			final int r = in.read();
			if(r < 0) {
				break;
			}
			
			// カナを抽出
			switch((char)r) {
			
			// ひらがな
			case 'ゔ': {
				final int next = in.read();
				switch((char) next) {
				case 'ぁ': cbuf[i] = 'ば'; break;
				case 'ぃ': cbuf[i] = 'び'; break;
				case 'ぅ': cbuf[i] = 'ぶ'; break;
				case 'ぇ': cbuf[i] = 'べ'; break;
				case 'ぉ': cbuf[i] = 'ぼ'; break;
				// A lone ゔ becomes ぶ. End of stream (-1) is not pushed back.
				default: cbuf[i] = 'ぶ'; if(0 <= next) { in.unread(next); }
				}
				break;
			}
			
			// カタカナ（全角）
			case 'ヴ' : {
				final int next = in.read();
				switch((char) next) {
				case 'ァ': cbuf[i] = 'バ'; break;
				case 'ィ': cbuf[i] = 'ビ'; break;
				case 'ゥ': cbuf[i] = 'ブ'; break;
				case 'ェ': cbuf[i] = 'ベ'; break;
				case 'ォ': cbuf[i] = 'ボ'; break;
				default: cbuf[i] = 'ブ'; if(0 <= next) { in.unread(next); }
				}
				break;
			}
			case 'ヷ': cbuf[i] = 'バ'; break;
			case 'ヸ': cbuf[i] = 'ビ'; break;
			case 'ヹ': cbuf[i] = 'ベ'; break;
			case 'ヺ': cbuf[i] = 'ボ'; break;
			
			// カタカナ（半角）
			case 'ｳ': {
				final int next1 = in.read();
				if(next1 != 'ﾞ') { // 半角濁点が後続してなければそのまま
					cbuf[i] = 'ｳ';
					if(0 <= next1) { in.unread(next1); }
					break;
				}
				
				// Once ｳﾞ is seen, the output is always two half-width chars. For example, ｳﾞｧ
				// gives ﾊﾞ, and ｳﾞx gives ﾌﾞ with x pushed back.
				final int next2 = in.read();
				switch((char) next2) {
				case 'ｧ': cbuf[i] = 'ﾊ'; break;
				case 'ｨ': cbuf[i] = 'ﾋ'; break;
				case 'ｩ': cbuf[i] = 'ﾌ'; break;
				case 'ｪ': cbuf[i] = 'ﾍ'; break;
				case 'ｫ': cbuf[i] = 'ﾎ'; break;
				default: cbuf[i] = 'ﾌ'; if(0 <= next2) { in.unread(next2); }
				}
				// The base takes this slot. The ﾞ is pushed back ahead of x, so it fills the next
				// slot, or waits for the next read when this one was the last.
				in.unread('ﾞ');
				break;
			}
			
			default:
				// カナ拡張表記ではない場合はそのまま
				cbuf[i] = (char)r;
			}
			
			read++;
		}
		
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
