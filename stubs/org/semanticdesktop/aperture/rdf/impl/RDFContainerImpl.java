/* Stand-in for the Aperture framework (not served by any registry): the members the project calls, handing on to Apache Tika. */
package org.semanticdesktop.aperture.rdf.impl;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/** Adds the statements about its subject to a model. */
public class RDFContainerImpl implements RDFContainer {

    private Model model;
    private final URI subject;

    public RDFContainerImpl(Model model, URI subject) {
        this.model = model;
        this.subject = subject;
    }

    public void add(URI property, String value) {
        model.addStatement(subject, property, value);
    }

    public Model getModel() {
        return model;
    }

    public void dispose() {
        model = null;
    }
}
