/* Stand-in for the org.welnorix clustering API (not served by any registry): the members the project calls, handing on to Carrot2 3.x. */
package org.welnorix.core;

/** A document to cluster. */
public class Document {

    private final org.carrot2.core.Document carrot;

    public Document(String title, String summary, String contentUrl) {
        carrot = new org.carrot2.core.Document(title, summary, contentUrl);
    }

    /** @return the Carrot2 document behind it */
    public static org.carrot2.core.Document carrot(Document d) {
        return d.carrot;
    }
}
