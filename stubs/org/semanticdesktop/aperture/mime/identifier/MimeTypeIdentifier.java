/* Stand-in for the Aperture framework (not served by any registry): the members the project calls, handing on to Apache Tika. */
package org.semanticdesktop.aperture.mime.identifier;

import org.ontoware.rdf2go.model.node.URI;

/** Tells the mime type of a document from its first bytes and its name. */
public interface MimeTypeIdentifier {

    int getMinArrayLength();

    String identify(byte[] firstBytes, String fileName, URI uri);
}
