/* Stand-in for cpDetector (not served by any registry): the members the project calls, handing on to jchardet. */
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/** Reads the charset a document declares (an XML declaration or an HTML meta tag). */
public class ParsingDetector implements ICodepageDetector {

    /**
     * Matches any encoding= or charset= text in the head, even in body text, instead of parsing
     * the markup as cpDetector does.
     */
    private static final Pattern DECLARED = Pattern.compile("(?:encoding|charset)\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);

    private final boolean verbose;

    public ParsingDetector(boolean verbose) {
        this.verbose = verbose;
    }

    public Charset detectCodepage(InputStream in, int length) throws IOException {
        byte[] head = new byte[length];
        int n = IOUtils.read(in, head);
        Matcher m = DECLARED.matcher(new String(head, 0, n, StandardCharsets.ISO_8859_1));
        if (m.find() && Charset.isSupported(m.group(1))) {
            if (verbose) {
                System.out.println("declared charset: " + m.group(1));
            }
            return Charset.forName(m.group(1));
        }
        return null;
    }
}
