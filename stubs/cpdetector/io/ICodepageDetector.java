/* Stand-in for cpDetector (not served by any registry): the members the project calls, handing on to jchardet. */
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/** Tells the charset of a document from its first bytes, or null. */
public interface ICodepageDetector {

    Charset detectCodepage(InputStream in, int length) throws IOException;
}
