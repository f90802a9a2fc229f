/*
 * Tests that each bean property is analyzed through its own chain of analyzer, character
 * normalizers and token filters, both through a real index and directly on token streams. setUp
 * indexes one Doc and opens a searcher, and tearDown closes both, so every test starts from a
 * fresh one-document index. hits counts the matches for a query string, and terms runs text
 * through a MapPropertyDesc's chain and prints each term with its position gap. Further tests pin
 * the order in which normalizers and filters run, the typed per-code-point tokens of
 * UnicodeBlockAnalyzer, normalizer output for any read length, and query text that analyzes to no
 * terms.
 */
package org.telrovik.lucene.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.util.Version;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telrovik.lucene.LuceneIndex;
import org.telrovik.lucene.LuceneIndexSearcher;
import org.telrovik.lucene.descriptor.BeanDocumentDesc;
import org.telrovik.lucene.descriptor.BeanLuceneField;
import org.telrovik.lucene.descriptor.MapPropertyDesc;
import org.telrovik.lucene.descriptor.SimplePropertyConfig;
import org.telrovik.lucene.filter.HiraganaToKatakanaFilter;
import org.telrovik.lucene.filter.KanaUpperCaseFilter;
import org.telrovik.lucene.filter.KanjiVariantsFilter;
import org.telrovik.lucene.filter.StopTermFilter;
import org.telrovik.lucene.normalizer.RomanNumberNormalizer;
import org.telrovik.lucene.normalizer.VLFKanaNormalizer;
import org.telrovik.lucene.normalizer.VoicedSoundKanaNormalizer;
import org.telrovik.lucene.query.MatchNoDocsQuery;

public class TextAnalysisTest {

    /** A caller's analyzer with only a no-arg constructor: splits on whitespace. */
    public static final class WordAnalyzer extends Analyzer {
        @Override
        public TokenStream tokenStream(String field, Reader reader) {
            // Splits on whitespace only, so the kana field's value is three tokens before
            // maxTokenCount keeps two of them.
            return new WhitespaceTokenizer(Version.LUCENE_31, reader);
        }
    }

    /** Drops "ア" leaving a gap, and "-" leaving none. */
    public static final class StopFilter extends StopTermFilter {
        public StopFilter(TokenStream in) {
            super(in);
        }

        @Override
        protected TokenProcess contains(char[] termBuffer, int termLength) {
            // Uses only the first termLength chars, because the buffer can be longer than the
            // current term.
            String term = new String(termBuffer, 0, termLength);
            // Any other term is KEEP; for "イ ア ウ - エ" the dropped ア raises ウ's increment to 2,
            // while the dropped - adds nothing to エ's.
            return term.equals("ア") ? TokenProcess.IGNORE
                    : term.equals("-") ? TokenProcess.IGNORE_KEEP_POSITION : TokenProcess.KEEP;
        }
    }

    /**
     * Indexed once in setUp; its initial field values are the only data the hits assertions
     * search.
     */
    public static class Doc {
        @BeanLuceneField(id = true) public String id = "1";
        @BeanLuceneField(analyzer = StandardAnalyzer.class) public String text = "The Quick Fox";
        /**
         * Normalizers act on the characters before the tokenizer and filters on its tokens after
         * it; maxTokenCount = 2 keeps "ｳﾞｧｲｵﾘﾝ" and "きゃ" and drops "した".
         */
        @BeanLuceneField(analyzer = WordAnalyzer.class, maxTokenCount = 2,
                normalizers = { VLFKanaNormalizer.class, VoicedSoundKanaNormalizer.class },
                filters = { HiraganaToKatakanaFilter.class, KanaUpperCaseFilter.class })
        public String kana = "ｳﾞｧｲｵﾘﾝ きゃ した";
        /**
         * With no analyzer the whole value "Quick Fox" becomes one token.
         */
        @BeanLuceneField public String title = "Quick Fox";
        /**
         * Splits the value into one token per char: 東, 京 and 都.
         */
        @BeanLuceneField(analyzer = UniGramAnalyzer.class) public String place = "東京都";
    }

    /**
     * Used both by the index built in setUp and by the QueryParser in
     * queryTextThatAnalyzesToNothingMatchesNothing, which takes its analyzer from it.
     */
    private final BeanDocumentDesc<Doc> desc = new BeanDocumentDesc<Doc>(Doc.class);

    private LuceneIndex<Doc> index;

    private LuceneIndexSearcher<Doc> searcher;

    @Before
    public void setUp() throws Exception {
        index = new LuceneIndex<Doc>(desc);
        // Only one document is added, so every hits count is 0 or 1.
        index.withWriter(w -> w.addDocument(new Doc()));
        searcher = index.getSearcher();
    }

    @After
    public void tearDown() throws Exception {
        searcher.close();
        index.close();
    }

    private int hits(String query) throws Exception {
        return searcher.find(query).getTotalHits();
    }

    private static SimplePropertyConfig words() {
        // A property named "f" split on whitespace; the tests add normalizers or filters to it and
        // pass it to terms.
        return new SimplePropertyConfig("f").analyzer(WordAnalyzer.class);
    }

    /** The terms of text through a property's chain; a position gap is shown as "+n". */
    private static String terms(SimplePropertyConfig config, String text) throws Exception {
        // The field name "f" matches the name given to the config.
        TokenStream ts = new AnalyzerWrapper(new MapPropertyDesc<Object>(config)).tokenStream("f", new StringReader(text));
        // Attributes are added before reset and incrementToken, which then fill them for each
        // token.
        CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
        PositionIncrementAttribute pos = ts.addAttribute(PositionIncrementAttribute.class);
        List<String> terms = new ArrayList<String>();
        ts.reset();
        while (ts.incrementToken()) {
            // An increment of 1 is the usual next position and prints bare; any other value, such
            // as 2 after a term dropped with a gap, prints as "+2" before the term.
            terms.add((pos.getPositionIncrement() != 1 ? "+" + pos.getPositionIncrement() : "") + term);
        }
        return terms.toString();
    }

    @Test
    public void analyzesEachFieldThroughItsChain() throws Exception {
        // (Version) constructor
        assertEquals(1, hits("text:quick"));
        // no-arg constructor, normalizers then filters; only the first two tokens
        assertEquals(1, hits("kana:ヴァｲｵﾘﾝ"));
        // HiraganaToKatakanaFilter turns "きゃ" into "キャ", and KanaUpperCaseFilter then enlarges the
        // small ャ, giving "キヤ".
        assertEquals(1, hits("kana:キヤ"));
        // "した" was the third token, past maxTokenCount = 2, so it was never indexed.
        assertEquals(0, hits("kana:した"));
        // no analyzer: the whole value is one token
        assertEquals(1, hits("title:\"Quick Fox\""));
        // The only indexed token is "Quick Fox", so the single word matches nothing.
        assertEquals(0, hits("title:Quick"));
    }

    @Test
    public void appliesNormalizersAndFiltersInArrayOrder() throws Exception {
        // VLFKanaNormalizer turns "ｳﾞｧ" into the half-width "ﾊﾞ", and VoicedSoundKanaNormalizer
        // then joins that into "バ"; in the reversed order on the next line the joining step has
        // already run, so "ﾊﾞ" stays.
        assertEquals("[バ]", terms(words().normalizers(VLFKanaNormalizer.class, VoicedSoundKanaNormalizer.class), "ｳﾞｧ"));
        assertEquals("[ﾊﾞ]", terms(words().normalizers(VoicedSoundKanaNormalizer.class, VLFKanaNormalizer.class), "ｳﾞｧ"));
        // With HiraganaToKatakanaFilter first, "あ" becomes "ア", which StopFilter drops with a gap,
        // so イ comes at +2; with StopFilter first, "あ" is not yet "ア" and both tokens survive.
        assertEquals("[+2イ]", terms(words().filters(HiraganaToKatakanaFilter.class, StopFilter.class), "あ い"));
        assertEquals("[ア, イ]", terms(words().filters(StopFilter.class, HiraganaToKatakanaFilter.class), "あ い"));
    }

    @Test
    public void uniGramFindsOneChar() throws Exception {
        assertEquals(1, hits("place:京"));
        assertEquals("[東, 京, 都]", terms(new SimplePropertyConfig("f").analyzer(UniGramAnalyzer.class), "東京都"));
    }

    @Test
    public void unicodeBlockTokenizerGivesOneTypedTokenPerCodePoint() throws Exception {
        // The input holds two surrogate pairs, so its four code points span six chars; offsets
        // count chars, which gives 2-4 and 4-6 for the pairs.
        Tokenizer ts = (Tokenizer) new UnicodeBlockAnalyzer().tokenStream("f",
                new StringReader("aあ\ud842\udfb7\udb80\udc00"));
        CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
        OffsetAttribute offset = ts.addAttribute(OffsetAttribute.class);
        TypeAttribute type = ts.addAttribute(TypeAttribute.class);
        List<String> tokens = new ArrayList<String>();
        // The null pass reads the reader given to tokenStream, and the second pass reuses the same
        // tokenizer and attributes through reset(Reader), so offsets start again at 0.
        for (String text : new String[] { null, "b\u2fe0c" }) {
            if (text != null) {
                ts.reset(new StringReader(text));
            }
            while (ts.incrementToken()) {
                tokens.add(term + " " + offset.startOffset() + "-" + offset.endOffset() + " " + type.type());
            }
        }
        assertEquals("[a 0-1 BASIC_LATIN, あ 1-2 HIRAGANA, \ud842\udfb7 2-4 CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B,"
                + " \udb80\udc00 4-6 SUPPLEMENTARY_PRIVATE_USE_AREA_A,"
                + " b 0-1 BASIC_LATIN, \u2fe0 1-2 word, c 2-3 BASIC_LATIN]", tokens.toString());
    }

    @Test
    public void filtersConvertKanaAndKanji() throws Exception {
        assertEquals("[カタカナ]", terms(words().filters(HiraganaToKatakanaFilter.class), "かたかな"));
        // Each small kana, full- or half-width, is enlarged in place: ァ to ア, ｧ to ｱ, ョ to ヨ, and
        // the same for っ and ㇰ.
        assertEquals("[アつｱヨク]", terms(words().filters(KanaUpperCaseFilter.class), "ァっｧョㇰ"));
        assertEquals("[\u5d0e\u6b05]", terms(words().filters(KanjiVariantsFilter.class), "\ufa11\u6989"));
    }

    @Test
    public void stopTermFilterDropsWithOrWithoutAGap() throws Exception {
        assertEquals("[イ, +2ウ, エ]", terms(words().filters(StopFilter.class), "イ ア ウ - エ"));
    }

    /** Reads text through the normalizer, len chars per read. */
    private static String normalize(Class<? extends Reader> normalizer, String text, int len) throws Exception {
        // Built through the normalizer's public (Reader) constructor, over a StringReader of the
        // text.
        Reader r = normalizer.getConstructor(Reader.class).newInstance(new StringReader(text));
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[len + 1];
        // Reads until read returns -1, and every read must return no more than the len chars asked
        // for.
        for (int n; (n = r.read(buf, 0, len)) >= 0;) {
            assertTrue(n <= len);
            sb.append(buf, 0, n);
        }
        r.close();
        return sb.toString();
    }

    private static void assertNormalized(Class<? extends Reader> normalizer, String expected, String text)
            throws Exception {
        // Lengths 1, 2 and 3 split multi-char sequences such as "ｳﾞｧ" across reads, while 64 reads
        // the whole text at once; all of them must give the same result.
        for (int len : new int[] { 1, 2, 3, 64 }) {
            assertEquals("read " + len, expected, normalize(normalizer, text, len));
        }
    }

    @Test
    public void normalizersGiveTheSameTextInAnyReadLength() throws Exception {
        // Ⅻ and ⅻ both become "12" and ⅴ becomes "5", while the plain x stays.
        assertNormalized(RomanNumberNormalizer.class, "12 12 5 x", "Ⅻ ⅻ ⅴ x");
        assertNormalized(VLFKanaNormalizer.class, "バぶバ ﾊﾞﾌﾞx ｳ", "ヴァゔヷ ｳﾞｧｳﾞx ｳ");
        // A kana followed by a separate voiced mark joins into one char, "か゛" to "が" and "ｶﾞ" to
        // "ガ"; "あ゛" stays as two chars.
        assertNormalized(VoicedSoundKanaNormalizer.class, "がガパツァあ゛", "か゛ｶﾞハ゜サ゜あ゛");
    }

    @Test
    public void queryTextThatAnalyzesToNothingMatchesNothing() throws Exception {
        // "the" is a stop word of StandardAnalyzer
        assertEquals(0, hits("+text:the +id:1"));
        // A plain QueryParser drops a clause that analyzes to nothing, which leaves only +id:1, so
        // the same text gives one hit.
        assertEquals(1, searcher.search(new QueryParser(Version.LUCENE_31, "id", desc.getAnalyzer())
                .parse("+text:the +id:1"), 1).totalHits);
        // Document 0 is explained as not matching.
        assertFalse(searcher.explain(new MatchNoDocsQuery(), 0).isMatch());
    }
}
