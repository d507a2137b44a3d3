/* Stand-in for the Aperture framework (not served by any registry): the members the project calls, handing on to Apache Tika. */
package org.semanticdesktop.aperture.extractor;

import java.util.Set;

/** Finds the extractors for a mime type. */
public interface ExtractorRegistry {

    Set get(String mimeType);
}
