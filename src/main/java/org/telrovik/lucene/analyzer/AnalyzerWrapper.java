/*
 * Wraps one property's analyzer so that each token stream is built in three stages. First, the
 * incoming Reader is passed through the configured normalizer constructors. Next, the result goes
 * to the base analyzer taken from the LucenePropertyDesc. Finally, the stream that analyzer
 * returns is passed through the configured filter constructors. The position and offset gaps come
 * straight from the base analyzer, and close shuts that analyzer and records the closed state.
 */
package org.telrovik.lucene.analyzer;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Fieldable;
import org.telrovik.io.Closable;
import org.telrovik.io.ClosingGuardian;
import org.telrovik.lucene.descriptor.LucenePropertyDesc;
import org.telrovik.reflect.InvocationTargetRuntimeException;

public class AnalyzerWrapper extends Analyzer implements Closable {

	private final Object guardian = new ClosingGuardian(this);
	private boolean closed = false;
	
	private final Analyzer analyzer;
	
	/**
	 * Constructors resolved once at construction. Each is called per stream with a single
	 * argument: a Reader for normalizers, a TokenStream for filters.
	 */
	private final Constructor<? extends Reader> [] normalizerCtors;
	private final Constructor<? extends TokenFilter> [] filterCtors;
	
	public AnalyzerWrapper(final LucenePropertyDesc<?> desc){
		analyzer = desc.getAnalyzer();
		normalizerCtors = desc.getNormalizers();
		filterCtors = desc.getFilters();
	}
	
	@Override
	public final TokenStream tokenStream(final String field, final Reader r) {
		return filter(analyzer.tokenStream(field, normalize(r)));
	}

	@Override
	public final TokenStream reusableTokenStream(final String field, final Reader r) throws IOException {
		return filter(analyzer.reusableTokenStream(field, normalize(r)));
	}
	
	/**
	 * Wraps in array order, so the last normalizer is outermost: [A, B] yields new B(new A(r)). An
	 * empty array returns r unchanged. A constructor's own exception is unwrapped to its cause,
	 * and other reflection failures are wrapped as they are.
	 */
	private Reader normalize(Reader r){
		try {
			for (final Constructor<? extends Reader> ctor : normalizerCtors) {
				r = ctor.newInstance(r);
			}
			return r;
		}catch (final InvocationTargetException e) {
			throw new InvocationTargetRuntimeException(e.getCause());
		}catch (final Exception e) {
			throw new InvocationTargetRuntimeException(e);
		}
	}

	/**
	 * Same chaining as normalize: filters [F, G] yield new G(new F(ts)), so G consumes F's output.
	 * An empty array returns the analyzer's stream as it is.
	 */
	private TokenStream filter(TokenStream ts){
		try {
			for (final Constructor<? extends TokenFilter> ctor : filterCtors) {
				ts = ctor.newInstance(ts);
			}
			return ts;
		}catch (final InvocationTargetException e) {
			throw new InvocationTargetRuntimeException(e.getCause());
		}catch (final Exception e) {
			throw new InvocationTargetRuntimeException(e);
		}
	}
	
	@Override
	public int getPositionIncrementGap(final String fieldName) {
		return analyzer.getPositionIncrementGap(fieldName);
	}
	
	@Override
	public int getOffsetGap(final Fieldable field) {
		return analyzer.getOffsetGap(field);
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	@Override
	public void close() {
		analyzer.close();
		closed = true;
	}
	
}
