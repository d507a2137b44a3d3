/* Stand-in for the Aperture framework (not served by any registry): the members the project calls, handing on to Apache Tika. */
package org.semanticdesktop.aperture.extractor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/** Writes what it reads of a document into an RDF container. */
public interface Extractor {

    /**
     * Throws IOException here; Aperture's extract throws ExtractorException.
     */
    void extract(URI id, InputStream stream, Charset charset, String mimeType, RDFContainer result) throws IOException;
}
