/* Stand-in for the Aperture framework (not served by any registry): the members the project calls, handing on to Apache Tika. */
package org.semanticdesktop.aperture.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/** Stream helpers. */
public class IOUtil {

    /** @return at most the first max bytes of the stream */
    public static byte[] readBytes(InputStream in, int max) throws IOException {
        byte[] buffer = new byte[max];
        int n = IOUtils.read(in, buffer);
        byte[] result = new byte[n];
        System.arraycopy(buffer, 0, result, 0, n);
        return result;
    }
}
