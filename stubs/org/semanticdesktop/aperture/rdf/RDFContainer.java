/* Stand-in for the Aperture framework (not served by any registry): the members the project calls, handing on to Apache Tika. */
package org.semanticdesktop.aperture.rdf;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;

/** The RDF statements made about one document. */
public interface RDFContainer {

    void add(URI property, String value);

    Model getModel();

    void dispose();
}
