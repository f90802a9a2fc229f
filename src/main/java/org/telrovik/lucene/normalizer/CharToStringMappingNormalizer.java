package org.telrovik.lucene.normalizer;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

import org.telrovik.io.Closable;
import org.telrovik.io.ClosingGuardian;
import org.telrovik.io.IOUtils;

/**
 * Gives convert(codePoint) in place of each code point, or the code point itself where convert
 * gives null. A result longer than the caller's range waits for the next read.
 */
public abstract class CharToStringMappingNormalizer extends Reader implements Closable {
	
	private final Object guardian = new ClosingGuardian(this);
	private boolean closed = false;
	
	/**
	 * Pushes back a char that follows a high surrogate without being its low surrogate.
	 */
	private final PushbackReader in;
	
	/**
	 * The chars of the last result not given to the caller yet.
	 */
	private final StringBuilder pending = new StringBuilder();
	
	public CharToStringMappingNormalizer(final Reader in) {
		super(in);
		this.in = IOUtils.toPushbackReader(in);
	}
	
	@Override
	public int read(final char[] cbuf, final int off, final int len) throws IOException {
		int read = 0;
		
		while(read < len) {
			if(pending.length() == 0) {
				final int c = in.read();
				if(c < 0) {
					break;
				}
				int code = c;
				if(Character.isHighSurrogate((char) c)) {
					final int low = in.read();
					if(0 <= low && Character.isLowSurrogate((char) low)) {
						code = Character.toCodePoint((char) c, (char) low);
					} else if(0 <= low) {
						in.unread(low);
					}
				}
				final String converted = convert(code);
				pending.append(converted != null ? converted : new String(Character.toChars(code)));
			}
			cbuf[off + read++] = pending.charAt(0);
			pending.deleteCharAt(0);
		}
		
		return read == 0 ? -1 : read;
	}
	
	protected abstract String convert(int code);
	
	public boolean isClosed() {
		return closed;
	}
	
	@Override
	public void close() throws IOException {
		in.close();
		closed = true;
	}
	
}
