/* Stand-in for the Aperture framework (not served by any registry): the members the project calls, handing on to Apache Tika. */
package org.semanticdesktop.aperture.extractor;

/** Makes extractors of one kind. */
public interface ExtractorFactory {

    /**
     * Aperture's factory also lists its supported mime types; this one does not.
     */
    Extractor get();
}
