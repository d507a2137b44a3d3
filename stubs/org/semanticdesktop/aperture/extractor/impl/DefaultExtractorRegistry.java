/* Stand-in for the Aperture framework (not served by any registry): the members the project calls, handing on to Apache Tika. */
package org.semanticdesktop.aperture.extractor.impl;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.apache.tika.Tika;
import org.apache.tika.exception.TikaException;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.extractor.Extractor;
import org.semanticdesktop.aperture.extractor.ExtractorFactory;
import org.semanticdesktop.aperture.extractor.ExtractorRegistry;

/** Gives, for every mime type, one extractor that writes the plain text Tika reads. */
public class DefaultExtractorRegistry implements ExtractorRegistry {

    private static final URIImpl PLAIN_TEXT = new URIImpl("http://www.semanticdesktop.org/ontologies/2007/01/19/nie#plainTextContent");

    private static final ExtractorFactory TIKA = new ExtractorFactory() {
        public Extractor get() {
            return (id, stream, charset, mimeType, result) -> {
                try {
                    result.add(PLAIN_TEXT, new Tika().parseToString(stream));
                } catch (TikaException e) {
                    throw new IOException(e);
                }
            };
        }
    };

    public Set get(String mimeType) {
        // The Tika factory for every mime type, where Aperture's registry gives only the factories
        // registered for that type.
        return Collections.singleton(TIKA);
    }
}
