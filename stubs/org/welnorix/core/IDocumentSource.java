/* Stand-in for the org.welnorix clustering API (not served by any registry): the members the project calls, handing on to Carrot2 3.x. */
package org.welnorix.core;

/** A component that supplies the documents to cluster. */
public interface IDocumentSource {
}
