/*
 * Reads one class file out of the jar named by the first argument and finds the constant-pool
 * string entry for the method name getBootClassPath. It swaps in getLibraryPath and writes the
 * result under the folder named by the second argument, keeping the entry's package path. Only the
 * first matching entry is replaced, and the build fails when none is found.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/**
 * Build step: copies Elasticsearch 1.x's JvmInfo class out of its jar into the classes
 * folder, with its call of RuntimeMXBean.getBootClassPath() (which throws on Java 9 and
 * later) turned into a call of getLibraryPath(), a method of the same descriptor.
 * Arguments: the Elasticsearch jar, the classes folder.
 */
public class JvmInfoPatch {

    private static final String ENTRY = "org/elasticsearch/monitor/jvm/JvmInfo.class";

    public static void main(String[] args) throws Exception {
        byte[] in;
        try (ZipFile jar = new ZipFile(args[0]); InputStream s = jar.getInputStream(jar.getEntry(ENTRY))) {
            in = s.readAllBytes();
        }
        // Searching for the whole entry, tag and length included, matches only a constant equal to
        // the name, never a longer string that merely contains it.
        byte[] from = utf8("getBootClassPath");
        byte[] to = utf8("getLibraryPath");
        int at = indexOf(in, from);
        if (at < 0) {
            throw new IllegalStateException("getBootClassPath not found in " + ENTRY);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Constant-pool entries are reached by index, not by byte offset, so the two bytes the
        // shorter name saves (length 16 becomes 14) leave the rest of the class file valid.
        out.write(in, 0, at);
        out.write(to);
        out.write(in, at + from.length, in.length - at - from.length);
        File target = new File(args[1], ENTRY);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), out.toByteArray());
    }

    /** A constant-pool UTF8 entry: tag 1, two bytes of length, the bytes. */
    private static byte[] utf8(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] entry = new byte[b.length + 3];
        entry[0] = 1;
        entry[1] = (byte) (b.length >> 8);
        entry[2] = (byte) b.length;
        System.arraycopy(b, 0, entry, 3, b.length);
        return entry;
    }

    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
