package org.telrovik.lucene.tokenizer;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.telrovik.io.IOUtils;

/**
 * This class is tokenized by each character for each Unicode block.
 *
 */
public class UnicodeBlockTokenizer extends Tokenizer {

    private final CharTermAttribute termAtt;

    private final OffsetAttribute offsetAtt;

    private final TypeAttribute typeAttribute;

    /**
     * Kept separately so read() can push back a char that does not complete a surrogate pair.
     * reset(Reader) replaces it with the new input.
     */
    private PushbackReader in;

    /**
     * Char offset of the next token. It counts UTF-16 chars, so a surrogate pair advances it by 2.
     */
    private int pos = 0;

    public UnicodeBlockTokenizer(Reader input) {
        // Wraps the reader so that one char can be pushed back after a high surrogate.
        this(IOUtils.toPushbackReader(input));
    }

    public UnicodeBlockTokenizer(PushbackReader input) {
        super(input);
        this.in = input;
        termAtt = addAttribute(CharTermAttribute.class);
        offsetAtt = addAttribute(OffsetAttribute.class);
        typeAttribute = addAttribute(TypeAttribute.class);
    }

    @Override
    public final boolean incrementToken() throws IOException {
        clearAttributes();
        final char[] token = readToken();
        if (token == null || token.length < 1) {
            return false;
        }
        // The token length is 2 for a supplementary code point, so pos 3 with a pair gives offsets
        // 3 to 5.
        final int nextPos = pos + token.length;
        termAtt.copyBuffer(token, 0, token.length);
        offsetAtt.setOffset(correctOffset(pos), correctOffset(nextPos));
        pos = nextPos;
        return true;
    }

    /**
     * Lexical analyzer for each character of an Unicode block.
     *
     * @return token to parse
     * @throws IOException
     */
    protected char[] readToken() throws IOException {
        final int cp = read();
        if (cp < 0) {
            return null;
        }
        // The token type is the Unicode block name of the character, e.g. BASIC_LATIN for 'a'. A code
        // point outside every block keeps the default type.
        final Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
        typeAttribute.setType(block != null ? block.toString() : TypeAttribute.DEFAULT_TYPE);
        return Character.toChars(cp);
    }

    /**
     * Returns the read character.<br>
     * (Surrogate pair is converted to a single code point)
     *
     * @return the read character
     * @throws IOException
     */
    protected final int read() throws IOException {
        final int c = in.read();
        if (c < 0) {
            return c;
        }
        // A lone high surrogate, or one at the end of input, is returned by itself as a single
        // char.
        if (!Character.isHighSurrogate((char) c)) {
            return c;
        }
        final int low = in.read();
        if (low < 0)  {
            return c;
        }
        if (!Character.isLowSurrogate((char) low))  {
            in.unread(low); // push back the character that is not a low surrogate
            return c;
        }
        // A valid pair is combined into one code point above 0xFFFF.
        return Character.toCodePoint((char)c, (char)low);
    }

    /**
     * Pushes back a character to the stream.
     *
     * @param c the code point to push back
     * @throws IOException
     */
    protected final void unread(int c) throws IOException {
        // A supplementary code point pushes back two chars, so the pushback buffer needs room for
        // both.
        in.unread(Character.toChars(c));
    }

    @Override
    public void end() {
        // The final offset points just past the last consumed char.
        final int finalOffset = correctOffset(pos);
        offsetAtt.setOffset(finalOffset, finalOffset);
    }

    @Override
    public void reset(Reader input) throws IOException {
        in = IOUtils.toPushbackReader(input);
        super.reset(in);
        // Calls reset() as well so that pos starts again from 0.
        reset();
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // Offsets restart from 0 for the next input.
        pos = 0;
    }
}
