/* Stand-in for cpDetector (not served by any registry): the members the project calls, handing on to jchardet. */
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

/** Guesses the charset from the bytes with jchardet. */
public class JChardetFacade implements ICodepageDetector {

    public static JChardetFacade getInstance() {
        // A new facade on each call, unlike cpDetector's single shared instance.
        return new JChardetFacade();
    }

    public Charset detectCodepage(InputStream in, int length) throws IOException {
        final String[] found = new String[1];
        nsDetector detector = new nsDetector(nsPSMDetector.ALL);
        detector.Init(new nsICharsetDetectionObserver() {
            public void Notify(String charset) {
                found[0] = charset;
            }
        });
        byte[] head = new byte[length];
        int n = IOUtils.read(in, head);
        boolean ascii = detector.isAscii(head, n);
        if (!ascii) {
            detector.DoIt(head, n, false);
        }
        detector.DataEnd();
        if (found[0] == null && !ascii) {
            for (String probable : detector.getProbableCharsets()) {
                if (Charset.isSupported(probable)) {
                    found[0] = probable;
                    break;
                }
            }
        }
        return found[0] != null && Charset.isSupported(found[0]) ? Charset.forName(found[0]) : null;
    }
}
