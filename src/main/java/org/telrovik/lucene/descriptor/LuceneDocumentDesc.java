/*
 * Contract for turning entities of type E into Lucene documents and back, identifying each one by
 * an id term and supplying the analyzer used to index it.
 */
package org.telrovik.lucene.descriptor;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;

public interface LuceneDocumentDesc<E> {
	
	String getIdName();
	Term getIdTermByEntity(E entity);
	Term getIdTermByValue(Object value);
	Analyzer getAnalyzer();
	
	Document createDocument(E entity);
	E createEntity(Document document);
	
}
