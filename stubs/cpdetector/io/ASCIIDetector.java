/* Stand-in for cpDetector (not served by any registry): the members the project calls, handing on to jchardet. */
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/** Answers US-ASCII when no byte has the high bit set. */
public class ASCIIDetector implements ICodepageDetector {

    public static ASCIIDetector getInstance() {
        // A new detector on each call, unlike cpDetector's single shared instance.
        return new ASCIIDetector();
    }

    public Charset detectCodepage(InputStream in, int length) throws IOException {
        byte[] head = new byte[length];
        int n = IOUtils.read(in, head);
        for (int i = 0; i < n; i++) {
            if (head[i] < 0) {
                return null;
            }
        }
        return StandardCharsets.US_ASCII;
    }
}
