/* Stand-in for the Aperture framework (not served by any registry): the members the project calls, handing on to Apache Tika. */
package org.semanticdesktop.aperture.vocabulary;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/** Terms of the NEPOMUK Information Element vocabulary. */
public class NIE {

    /**
     * Unlike Aperture's NIE, only mimeType is declared.
     */
    public static final URI mimeType = new URIImpl("http://www.semanticdesktop.org/ontologies/2007/01/19/nie#mimeType");
}
