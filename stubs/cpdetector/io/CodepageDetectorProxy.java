/* Stand-in for cpDetector (not served by any registry): the members the project calls, handing on to jchardet. */
package cpdetector.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** Asks its detectors in turn; the first answer wins. */
public class CodepageDetectorProxy {

    private static final int LENGTH = 8192;
    private final List<ICodepageDetector> detectors = new ArrayList<ICodepageDetector>();

    public static CodepageDetectorProxy getInstance() {
        // A new, empty proxy on each call, unlike cpDetector's single shared proxy that keeps
        // every detector added.
        return new CodepageDetectorProxy();
    }

    public void add(ICodepageDetector detector) {
        detectors.add(detector);
    }

    public Charset detectCodepage(URL url) throws IOException {
        for (ICodepageDetector detector : detectors) {
            InputStream in = new BufferedInputStream(url.openStream());
            try {
                Charset charset = detector.detectCodepage(in, LENGTH);
                if (charset != null) {
                    return charset;
                }
            } finally {
                in.close();
            }
        }
        return null;
    }
}
