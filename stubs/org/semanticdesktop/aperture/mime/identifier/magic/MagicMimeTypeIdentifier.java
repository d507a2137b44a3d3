/* Stand-in for the Aperture framework (not served by any registry): the members the project calls, handing on to Apache Tika. */
package org.semanticdesktop.aperture.mime.identifier.magic;

import org.apache.tika.Tika;
import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.mime.identifier.MimeTypeIdentifier;

/** Tells the mime type with Tika's magic bytes and file name detection. */
public class MagicMimeTypeIdentifier implements MimeTypeIdentifier {

    public int getMinArrayLength() {
        return 8192;
    }

    public String identify(byte[] firstBytes, String fileName, URI uri) {
        return new Tika().detect(firstBytes, fileName);
    }
}
