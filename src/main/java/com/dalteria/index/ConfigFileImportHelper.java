/*
 * Keeps one parsed XML configuration tree in static fields and answers reads and writes against it
 * with XPath queries. load parses the file, or a supplied stream, under
 * CollectionManager.getRealBasePath(), after which getApiKey may create a key and save it. Every
 * method that changes the tree ends by writing the whole document back through saveDocument.
 * saveDocument also refreshes the remembered file timestamp, so isModified does not report the
 * class's own writes, and reload re-reads the file after an outside change. Getters read
 * name/value pairs with selectProperties or single attributes with selectAttributeValue, then fill
 * in defaults for missing keys. Paths, attribute names and defaults all come from the strings
 * table built at class initialisation.
 */
package com.dalteria.index;

import com.dalteria.scheduler.Schedule;
import com.dalteria.util.Helper;
import com.normenix.license.SignatureUtil;
import com.normenix.util.ByteHex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * All state is static and shared by every caller; load has to run first, because the getters and
 * setters query the document field and would meet a null tree otherwise.
 */
public class ConfigFileImportHelper {

    /**
     * Name relative to CollectionManager.getRealBasePath(), recorded by load and reused by reload,
     * getFileLastModified and every save.
     */
    private static String configFileName;
    /**
     * File timestamp taken after the last load, reload or save done here; isModified compares the
     * disk value against it.
     */
    private static long lastModified;
    /**
     * The single in-memory tree that all queries read and all setters modify before saving it
     * whole.
     */
    private static Document document;

    /**
     * Assigned at the end of the static block; the getters log their XPath at debug level, guarded
     * by isDebugEnabled so the message is only built when needed.
     */
    private static SBLogger logger;

    /**
     * Initialised before the static block by textual order; after ByteHex.convert it is the key
     * handed to SignatureUtil.sign in generateApiKey.
     */
    private static final String signingKey = decodeString("");
    /**
     * Indexed table of XPath fragments, attribute names and default values, filled by the static
     * block with one slot per entry of encoded.
     */
    private static final String[] strings = new String[183];

    static {
        // Eighteen rows of ten plus three gives 183 entries, exactly the size of strings; any
        // extra entry would make class initialisation fail with an index error.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        // Every slot is decoded once here, so later lookups are plain array reads.
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decodeString(encoded[i]);
        }
        // The logger is created only after the table is filled, so debug calls never see unfilled
        // slots.
        logger = LogManager.getLogger(decodeString(""));
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(String encoded) {
        // The key depends only on the character's position, cycling through five values; the
        // string's content does not affect which key is chosen.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position modulo 5 picks the case: index 7 gives 7 % 5 = 2 and uses the case 2 key,
            // while indices 0, 5 and 10 all use the case 0 key.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 22;
                    break;
            }
            // Applying XOR with the same key twice restores the character, so the same routine
            // maps in both directions.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /**
     * Sets configFileName before parsing, so later saves and timestamp checks target that file
     * even when the tree came from a stream.
     */
    public static void load(String configFile, InputStream is) throws MalformedURLException {
        try {
            configFileName = configFile;
            SAXReader saxReader = new SAXReader();
            // With a stream, the tree is parsed from it and the stream is closed here, so the
            // caller must not reuse it.
            if (is != null) {
                document = saxReader.read(is);
                is.close();
            } else {
                // Without a stream, the path is the base path, File.separator and the name joined
                // together, the same form used by saveDocument, getFileLastModified and reload.
                document = saxReader.read(new File(CollectionManager.getRealBasePath() + File.separator + configFileName));
            }
            // Called for its side effect: when the strings[15] node has no strings[138] value, a
            // key is generated and saved, so loading can write the file.
            getApiKey();
            // Taken after getApiKey so that a save made during loading is not later reported by
            // isModified.
            lastModified = getFileLastModified();
        } catch (IOException e) {
            // Errors are printed and swallowed; configFileName has already changed, while document
            // keeps whatever it held before.
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole shared tree over the named file and then stores the new timestamp; the
     * stamp is read through configFileName, which matches because every caller passes that field.
     */
    private static void saveDocument(String configFile) {

        try {
            String filePath = CollectionManager.getRealBasePath() + File.separator + configFile;
            // FileOutputStream creates or truncates the file; on an IOException the trace is
            // printed and lastModified is left as it was.
            FileOutputStream fout = new FileOutputStream(filePath);

            // Pretty-printed output in the encoding named by strings[18], the same charset name
            // used when passwords are turned into bytes elsewhere in this class.
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding(strings[18]);
            XMLWriter writer = new XMLWriter(fout, format);
            writer.write(document);
            writer.flush();
            writer.close();
            lastModified = getFileLastModified();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * File.lastModified returns 0 when the file does not exist.
     */
    private static long getFileLastModified() {
        String filePath = CollectionManager.getRealBasePath() + File.separator + configFileName;
        File file = new File(filePath);
        return file.lastModified();
    }

    /**
     * True only when the file on disk carries a later timestamp than the one recorded here,
     * meaning something other than this class wrote it; callers can then use reload.
     */
    public static boolean isModified() {
        return getFileLastModified() > lastModified;
    }

    /**
     * Replaces the tree from disk using the stored name; unlike load it does not call getApiKey.
     */
    public static void reload() {
        SAXReader saxReader = new SAXReader();
        String filePath = CollectionManager.getRealBasePath() + File.separator + configFileName;
        try {
            document = saxReader.read(new File(filePath));
            // Set only after a successful parse; on a DocumentException both the old tree and the
            // old stamp are kept.
            lastModified = getFileLastModified();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    // get collection detail information

    public static ArrayList getCollections() {
        // Reads attribute strings[129] from every node matched by strings[139], in document order;
        // a node without it adds null.
        ArrayList collections = selectAttributeValues(strings[139], strings[129]);
        return collections;
    }

    public static String getCollectionName(int id) {
        // strings[6] followed by the decimal id (id 12 gives strings[6] + "12") addresses one
        // collection; each of these getters reads one attribute of that node and returns "" when
        // the node or attribute is missing.
        String collectionName = selectAttributeValue(strings[6]
                + id + "", strings[13]);
        return collectionName;
    }

    public static String getCollectionCreationDate(int id) {
        String collectionCreatedDate = selectAttributeValue(strings[6]
                + id + "", strings[47]);
        return collectionCreatedDate;
    }

    public static String getCollectionEncoding(int id) {
        String collectionEncoding = selectAttributeValue(strings[6]
                + id + "", strings[133]);
        return collectionEncoding;
    }

    public static String getCollectionLanguage(int id) {
        String collectionLanguage = selectAttributeValue(strings[6]
                + id + "", strings[151]);
        return collectionLanguage;
    }

    public static String getCollectionIndexType(int id) {
        // strings[113] serves here as an attribute name, and getSchedules uses the same constant
        // as a schedule key.
        String collectionIndexType = selectAttributeValue(strings[6]
                + id + "", strings[113]);
        return collectionIndexType;
    }

    // collection scanner information

    public static String getScannerType(int id) {
        // Appending strings[59] to the collection path narrows it, and strings[60] is the
        // attribute read from that node.
        String scannerType = selectAttributeValue(strings[6]
                + id + strings[59], strings[60]);
        return scannerType;
    }

    /**
     * Reads the name/value pairs under the collection path plus strings[10], then adds defaults
     * only for absent keys; a key present with an empty value is kept as is. Both keys default to
     * strings[103].
     */
    public static Properties getFSScannerSettings(int id) {
        Properties properties = new Properties();
        properties = selectProperties(strings[6]
                + id + strings[10]);
        String tmp = "";
        tmp = properties.getProperty(strings[88]);
        if (tmp == null) {
            properties.setProperty(strings[88], strings[103]);
        }
        tmp = properties.getProperty(strings[98]);
        if (tmp == null) {
            properties.setProperty(strings[98], strings[103]);
        }
        return properties;

    }

    /**
     * Same source path as the other scanner getters; all fourteen keys strings[29] to strings[42]
     * get "" when missing, so callers can use getProperty without null checks.
     */
    public static Properties getDBScannerSettings(int id) {
        Properties properties = new Properties();
        properties = selectProperties(strings[6]
                + id + strings[10]);
        String tmp = "";
        tmp = properties.getProperty(strings[31]);
        if (tmp == null) {
            properties.setProperty(strings[31], "");
        }
        tmp = properties.getProperty(strings[37]);
        if (tmp == null) {
            properties.setProperty(strings[37], "");
        }
        tmp = properties.getProperty(strings[32]);
        if (tmp == null) {
            properties.setProperty(strings[32], "");
        }

        tmp = properties.getProperty(strings[29]);
        if (tmp == null) {
            properties.setProperty(strings[29], "");
        }

        tmp = properties.getProperty(strings[33]);
        if (tmp == null) {
            properties.setProperty(strings[33], "");
        }

        tmp = properties.getProperty(strings[34]);
        if (tmp == null) {
            properties.setProperty(strings[34], "");
        }

        tmp = properties.getProperty(strings[40]);
        if (tmp == null) {
            properties.setProperty(strings[40], "");
        }

        tmp = properties.getProperty(strings[42]);
        if (tmp == null) {
            properties.setProperty(strings[42], "");
        }
        tmp = properties.getProperty(strings[35]);
        if (tmp == null) {
            properties.setProperty(strings[35], "");
        }
        tmp = properties.getProperty(strings[41]);
        if (tmp == null) {
            properties.setProperty(strings[41], "");
        }
        tmp = properties.getProperty(strings[39]);
        if (tmp == null) {
            properties.setProperty(strings[39], "");
        }
        tmp = properties.getProperty(strings[36]);
        if (tmp == null) {
            properties.setProperty(strings[36], "");
        }
        tmp = properties.getProperty(strings[30]);
        if (tmp == null) {
            properties.setProperty(strings[30], "");
        }
        tmp = properties.getProperty(strings[38]);
        if (tmp == null) {
            properties.setProperty(strings[38], "");
        }

        return properties;
    }

    /**
     * The seven keys strings[144] to strings[150] default to "" when absent.
     */
    public static Properties getDropBoxScannerSettings(int id) {
        Properties properties = new Properties();
        properties = selectProperties(strings[6]
                + id + strings[10]);
        String tmp = "";
        tmp = properties.getProperty(strings[150]);
        if (tmp == null) {
            properties.setProperty(strings[150], "");
        }
        tmp = properties.getProperty(strings[148]);
        if (tmp == null) {
            properties.setProperty(strings[148], "");
        }
        tmp = properties.getProperty(strings[145]);
        if (tmp == null) {
            properties.setProperty(strings[145], "");
        }

        tmp = properties.getProperty(strings[149]);
        if (tmp == null) {
            properties.setProperty(strings[149], "");
        }

        tmp = properties.getProperty(strings[147]);
        if (tmp == null) {
            properties.setProperty(strings[147], "");
        }

        tmp = properties.getProperty(strings[146]);
        if (tmp == null) {
            properties.setProperty(strings[146], "");
        }

        tmp = properties.getProperty(strings[144]);
        if (tmp == null) {
            properties.setProperty(strings[144], "");
        }

        return properties;
    }

    /**
     * Ten keys default when absent: strings[172] to strings[168], strings[171] to strings[107],
     * and the rest to "".
     */
    public static Properties getTwitterScannerSettings(int id) {
        Properties properties = new Properties();
        properties = selectProperties(strings[6]
                + id + strings[10]);
        String tmp = "";
        tmp = properties.getProperty(strings[164]);
        if (tmp == null) {
            properties.setProperty(strings[164], "");
        }
        tmp = properties.getProperty(strings[174]);
        if (tmp == null) {
            properties.setProperty(strings[174], "");
        }
        tmp = properties.getProperty(strings[167]);
        if (tmp == null) {
            properties.setProperty(strings[167], "");
        }

        tmp = properties.getProperty(strings[169]);
        if (tmp == null) {
            properties.setProperty(strings[169], "");
        }

        tmp = properties.getProperty(strings[172]);
        if (tmp == null) {
            properties.setProperty(strings[172], strings[168]);
        }

        tmp = properties.getProperty(strings[165]);
        if (tmp == null) {
            properties.setProperty(strings[165], "");
        }

        tmp = properties.getProperty(strings[170]);
        if (tmp == null) {
            properties.setProperty(strings[170], "");
        }

        tmp = properties.getProperty(strings[166]);
        if (tmp == null) {
            properties.setProperty(strings[166], "");
        }

        tmp = properties.getProperty(strings[171]);
        if (tmp == null) {
            properties.setProperty(strings[171], strings[107]);
        }

        tmp = properties.getProperty(strings[173]);
        if (tmp == null) {
            properties.setProperty(strings[173], "");
        }
        return properties;
    }

    /**
     * strings[73] defaults to strings[71] and strings[72] to strings[75]; the other six keys get
     * "".
     */
    public static Properties getMongoDBScannerSettings(int id) {
        Properties properties = new Properties();
        properties = selectProperties(strings[6]
                + id + strings[10]);
        String tmp = "";
        tmp = properties.getProperty(strings[73]);
        if (tmp == null) {
            properties.setProperty(strings[73], strings[71]);
        }
        tmp = properties.getProperty(strings[72]);
        if (tmp == null) {
            properties.setProperty(strings[72], strings[75]);
        }
        tmp = properties.getProperty(strings[67]);
        if (tmp == null) {
            properties.setProperty(strings[67], "");
        }

        tmp = properties.getProperty(strings[66]);
        if (tmp == null) {
            properties.setProperty(strings[66], "");
        }

        tmp = properties.getProperty(strings[70]);
        if (tmp == null) {
            properties.setProperty(strings[70], "");
        }

        tmp = properties.getProperty(strings[74]);
        if (tmp == null) {
            properties.setProperty(strings[74], "");
        }

        tmp = properties.getProperty(strings[68]);
        if (tmp == null) {
            properties.setProperty(strings[68], "");
        }

        tmp = properties.getProperty(strings[69]);
        if (tmp == null) {
            properties.setProperty(strings[69], "");
        }
        return properties;
    }

    /**
     * Besides plain defaults, this getter expands a numbered list of column keys whose length
     * comes from the strings[120] value.
     */
    public static Properties getCSVScannerSettings(int id) {
        Properties properties = new Properties();
        properties = selectProperties(strings[6]
                + id + strings[10]);
        String tmp = "";

        tmp = properties.getProperty(strings[127]);
        if (tmp == null) {
            properties.setProperty(strings[127], "");
        }

        tmp = properties.getProperty(strings[125]);
        if (tmp == null) {
            properties.setProperty(strings[125], strings[130]);
        }

        tmp = properties.getProperty(strings[122]);
        if (tmp == null) {
            properties.setProperty(strings[122], strings[126]);
        }

        tmp = properties.getProperty(strings[124]);
        if (tmp == null) {
            properties.setProperty(strings[124], "");
        }

        tmp = properties.getProperty(strings[132]);
        if (tmp == null) {
            properties.setProperty(strings[132], "");
        }

        tmp = properties.getProperty(strings[131]);
        if (tmp == null) {
            properties.setProperty(strings[131], "");
        }

        tmp = properties.getProperty(strings[121]);
        if (tmp == null) {
            properties.setProperty(strings[121], strings[129]);
        }

        // For strings[128] and strings[120], a value made only of spaces also counts as missing
        // and is replaced.
        tmp = properties.getProperty(strings[128]);
        if (tmp == null
                || (tmp != null && tmp.trim().equals(""))) {
            properties.setProperty(strings[128], "");
        }

        tmp = properties.getProperty(strings[120]);
        if (tmp == null
                || (tmp != null && tmp.trim().equals(""))) {
            tmp = "";
        }
        // strings[120] is always written back, unchanged unless it was blank.
        properties.setProperty(strings[120], tmp);

        // The count is trimmed before parsing, so " 3 " reads as 3, and it has to be a decimal
        // integer for parseInt; a count of 0 or less skips the loop.
        int count = Integer.parseInt(tmp.trim());
        // With count 3, keys strings[119]+"1" through strings[119]+"3" are checked, and a blank or
        // missing one gets strings[123] with the same number, such as strings[123]+"2" for column
        // 2; keys above the count are left as found.
        for (int i = 1; i <= count; i++) {
            tmp = properties.getProperty(strings[119] + i + "");
            if (tmp == null
                    || (tmp != null && tmp.trim().equals(""))) {
                tmp = strings[123] + i + "";
            }
            properties.setProperty(strings[119] + i + "", tmp);
        }

        return properties;
    }

    /**
     * Nine keys, strings[0] to strings[9] except strings[6] (the collection path prefix), default
     * to "".
     */
    public static Properties getAMAZONS3ScannerSettings(int id) {
        Properties properties = new Properties();
        properties = selectProperties(strings[6]
                + id + strings[10]);
        String tmp = "";
        tmp = properties.getProperty(strings[2]);
        if (tmp == null) {
            properties.setProperty(strings[2], "");
        }

        tmp = properties.getProperty(strings[0]);
        if (tmp == null) {
            properties.setProperty(strings[0], "");
        }

        tmp = properties.getProperty(strings[9]);
        if (tmp == null) {
            properties.setProperty(strings[9], "");
        }

        tmp = properties.getProperty(strings[5]);
        if (tmp == null) {
            properties.setProperty(strings[5], "");
        }

        tmp = properties.getProperty(strings[3]);
        if (tmp == null) {
            properties.setProperty(strings[3], "");
        }

        tmp = properties.getProperty(strings[4]);
        if (tmp == null) {
            properties.setProperty(strings[4], "");
        }

        tmp = properties.getProperty(strings[7]);
        if (tmp == null) {
            properties.setProperty(strings[7], "");
        }

        tmp = properties.getProperty(strings[8]);
        if (tmp == null) {
            properties.setProperty(strings[8], "");
        }

        tmp = properties.getProperty(strings[1]);
        if (tmp == null) {
            properties.setProperty(strings[1], "");
        }
        return properties;
    }

    /**
     * The nine keys strings[48] to strings[56] default to "" when absent.
     */
    public static Properties getGOOGLEDRIVEScannerSettings(int id) {
        Properties properties = new Properties();
        properties = selectProperties(strings[6]
                + id + strings[10]);
        String tmp = "";
        tmp = properties.getProperty(strings[56]);
        if (tmp == null) {
            properties.setProperty(strings[56], "");
        }

        tmp = properties.getProperty(strings[48]);
        if (tmp == null) {
            properties.setProperty(strings[48], "");
        }

        tmp = properties.getProperty(strings[50]);
        if (tmp == null) {
            properties.setProperty(strings[50], "");
        }

        tmp = properties.getProperty(strings[55]);
        if (tmp == null) {
            properties.setProperty(strings[55], "");
        }

        tmp = properties.getProperty(strings[51]);
        if (tmp == null) {
            properties.setProperty(strings[51], "");
        }

        tmp = properties.getProperty(strings[53]);
        if (tmp == null) {
            properties.setProperty(strings[53], "");
        }

        tmp = properties.getProperty(strings[54]);
        if (tmp == null) {
            properties.setProperty(strings[54], "");
        }

        tmp = properties.getProperty(strings[52]);
        if (tmp == null) {
            properties.setProperty(strings[52], "");
        }

        tmp = properties.getProperty(strings[49]);
        if (tmp == null) {
            properties.setProperty(strings[49], "");
        }
        return properties;
    }

    /**
     * Applies fixed defaults such as strings[103], strings[86], strings[107], strings[58] and
     * strings[109] to absent keys, and decodes six stored values on the way out.
     */
    public static Properties getHTTPScannerSettings(int id) {
        Properties properties = new Properties();
        properties = selectProperties(strings[6]
                + id + strings[10]);
        String tmp = "";
        tmp = properties.getProperty(strings[88]);
        if (tmp == null) {
            properties.setProperty(strings[88], strings[103]);
        }
        tmp = properties.getProperty(strings[95]);
        if (tmp == null) {
            properties.setProperty(strings[95], strings[86]);
        }
        tmp = properties.getProperty(strings[98]);
        if (tmp == null) {
            properties.setProperty(strings[98], strings[103]);
        }
        tmp = properties.getProperty(strings[89]);
        if (tmp == null) {
            properties.setProperty(strings[89], "");
        }
        tmp = properties.getProperty(strings[108]);
        if (tmp == null) {
            properties.setProperty(strings[108], strings[107]);
        }
        tmp = properties.getProperty(strings[92]);
        if (tmp == null) {
            properties.setProperty(strings[92], strings[107]);
        }
        tmp = properties.getProperty(strings[94]);
        if (tmp == null) {
            properties.setProperty(strings[94], strings[58]);
        }
        tmp = properties.getProperty(strings[90]);
        if (tmp == null) {
            properties.setProperty(strings[90], strings[109]);
        }
        tmp = properties.getProperty(strings[91]);
        if (tmp == null) {
            properties.setProperty(strings[91], "");
        }
        tmp = properties.getProperty(strings[104]);
        if (tmp == null) {
            properties.setProperty(strings[104], "");
        }
        tmp = properties.getProperty(strings[93]);
        if (tmp == null) {
            properties.setProperty(strings[93], "");
        } else {
            // strings[93], strings[87], strings[84], strings[105], strings[85] and strings[100]
            // are passed through Helper.decode and rebuilt with new String(bytes), which uses the
            // platform default charset rather than strings[18].
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[93], new String(decodedb));
        }

        tmp = properties.getProperty(strings[96]);
        if (tmp == null) {
            properties.setProperty(strings[96], "");
        }
        tmp = properties.getProperty(strings[102]);
        if (tmp == null) {
            properties.setProperty(strings[102], "");
        }
        tmp = properties.getProperty(strings[87]);
        if (tmp == null) {
            properties.setProperty(strings[87], "");
        } else {
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[87], new String(decodedb));
        }

        tmp = properties.getProperty(strings[82]);
        if (tmp == null) {
            properties.setProperty(strings[82], "");
        }
        tmp = properties.getProperty(strings[99]);
        if (tmp == null) {
            properties.setProperty(strings[99], "");
        }
        tmp = properties.getProperty(strings[84]);
        if (tmp == null) {
            properties.setProperty(strings[84], "");
        } else {
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[84], new String(decodedb));
        }

        tmp = properties.getProperty(strings[101]);
        if (tmp == null) {
            properties.setProperty(strings[101], "");
        }
        tmp = properties.getProperty(strings[105]);
        if (tmp == null) {
            properties.setProperty(strings[105], "");
        } else {
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[105], new String(decodedb));
        }

        tmp = properties.getProperty(strings[81]);
        if (tmp == null) {
            properties.setProperty(strings[81], "");
        }
        tmp = properties.getProperty(strings[85]);
        if (tmp == null) {
            properties.setProperty(strings[85], "");
        } else {
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[85], new String(decodedb));
        }
        tmp = properties.getProperty(strings[106]);
        if (tmp == null) {
            properties.setProperty(strings[106], "");
        }
        tmp = properties.getProperty(strings[100]);
        if (tmp == null) {
            properties.setProperty(strings[100], "");
        } else {
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[100], new String(decodedb));
        }

        // strings[97] is set to strings[83] when missing or exactly empty; a value of spaces is
        // kept.
        tmp = properties.getProperty(strings[97]);
        if (tmp == null
                || (tmp != null && tmp.equals("")))
            properties.setProperty(strings[97], strings[83]);
        return properties;
    }

    /**
     * Reads the properties of each format of a collection, keyed by format name.
     */
    public static Hashtable getFormats(int collectionID) {
        // Hashtable rejects null keys, so every node matched under strings[76] needs attribute
        // strings[60]; a repeated name keeps the properties of its last occurrence.
        Hashtable ht = new Hashtable();
        ArrayList formats = selectAttributeValues(strings[6]
                + collectionID + strings[76], strings[60]);
        for (int i = 0; i < formats.size(); i++) {
            String name = (String) formats.get(i);
            // The format name is placed between strings[78] and strings[77] to reach that format's
            // pairs; name f gives strings[6]+id+strings[78]+"f"+strings[77].
            Properties properties = selectProperties(strings[6]
                    + collectionID + strings[78] + name + strings[77]);
            ht.put(name, properties);

        }
        return ht;
    }

    /**
     * Always returns four entries, keyed by strings[113], strings[118], strings[117] and
     * strings[116]; getSchedule never returns null, so a missing schedule appears with its
     * default.
     */
    public static Hashtable getSchedules(int collectionId) {
        Hashtable schedules = new Hashtable();
        Schedule s1 = getSchedule(collectionId, strings[113]);
        schedules.put(strings[113], s1);
        s1 = getSchedule(collectionId, strings[118]);
        schedules.put(strings[118], s1);
        s1 = getSchedule(collectionId, strings[117]);
        schedules.put(strings[117], s1);
        s1 = getSchedule(collectionId, strings[116]);
        schedules.put(strings[116], s1);
        return schedules;
    }

    private static Schedule getSchedule(int collectionId, String name) {
        // The schedule name sits between strings[114] and strings[62], so each of the four names
        // selects its own node under the collection.
        String xpath = strings[6] + collectionId + strings[114] + name + strings[62];
        if (logger.isDebugEnabled()) {
            logger.debug(strings[115] + xpath);
        }
        Element element = (Element) document.selectSingleNode(xpath);
        // With no node, the schedule gets frequency strings[27] and an empty timestamp.
        if (element == null) {
            return new Schedule(name, strings[27], "");
        } else {
            // frequency is passed on as read and can be null; only the timestamp is normalised to
            // "".
            String frequency = element.attributeValue(strings[25]);
            String timestamp = element.attributeValue(strings[24]);
            if (timestamp == null) {
                timestamp = "";
            }

            return new Schedule(name, frequency, timestamp);
        }
    }

    /**
     * Collection Settings
     */

    public static Properties getCollectionSettings(int applicationId) {
        // Built from strings[6] and the number in the same way as the collection getters, so the
        // same number addresses the same node.
        String xpath = strings[6] + applicationId + strings[20];
        if (logger.isDebugEnabled()) {
            logger.debug(strings[19] + xpath);
        }
        return selectProperties(xpath);
    }

    /**
     * Search Result Settings
     */

    public static Properties getResultSettings() {
        String xpath = strings[156];
        if (logger.isDebugEnabled()) {
            logger.debug(strings[161] + xpath);
        }
        // Reads the fixed strings[156] pairs and fills seven defaults for absent keys;
        // setResultSettings writes the same key/value shape back.
        Properties properties = selectProperties(xpath);
        String tmp = properties.getProperty(strings[159]);
        if (tmp == null) {
            properties.setProperty(strings[159], strings[86]);
        }
        tmp = properties.getProperty(strings[157]);
        if (tmp == null) {
            properties.setProperty(strings[157], strings[58]);
        }
        tmp = properties.getProperty(strings[162]);
        if (tmp == null) {
            properties.setProperty(strings[162], strings[58]);
        }
        tmp = properties.getProperty(strings[158]);
        if (tmp == null) {
            properties.setProperty(strings[158], strings[163]);
        }
        tmp = properties.getProperty(strings[160]);
        if (tmp == null) {
            properties.setProperty(strings[160], "");
        }
        tmp = properties.getProperty(strings[155]);
        if (tmp == null) {
            properties.setProperty(strings[155], strings[107]);
        }
        tmp = properties.getProperty(strings[154]);
        if (tmp == null) {
            properties.setProperty(strings[154], strings[107]);
        }
        return properties;

    }

    /**
     * Deploy Settings
     */

    public static Properties getDeploySettings() {

        String xpath = strings[45];
        if (logger.isDebugEnabled()) {
            logger.debug(strings[46] + xpath);
        }
        Properties properties = selectProperties(xpath);

        // Non-empty strings[44] and strings[43] values are decoded with Helper.decode and read as
        // strings[18] text, the reverse of what setDeploySettings stores; missing or empty values
        // are left alone.
        String password = properties.getProperty(strings[44]);
        if (password == null || (password != null && password.equals(""))) {

        } else {
            byte[] decodeByte = Helper.decode(password);
            try {
                properties.setProperty(strings[44], new String(
                        decodeByte, strings[18]));
            } catch (Exception e) {
                // If conversion throws, the trace is printed and the stored form stays in the
                // result.
                e.printStackTrace();
            }
        }
        // Every return hands back the same Properties object; the early returns only skip the
        // second decode.
        password = properties.getProperty(strings[43]);
        if (password == null) {
            return properties;
        }
        if (!password.equals("")) {
            byte[] decodeByte = Helper.decode(password);
            try {
                properties.setProperty(strings[43], new String(
                        decodeByte, strings[18]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return properties;
        }
        return properties;

    }

    /**
     * Deploy Settings
     */

    public static Schedule getPublishSchedule() {
        // Same lookup as getSchedule, but at the fixed path strings[26] and with the schedule
        // named strings[21]; a missing node yields frequency strings[27].
        String xpath = strings[26];
        if (logger.isDebugEnabled()) {
            logger.debug(strings[28] + xpath);
        }
        Element element = (Element) document.selectSingleNode(xpath);
        if (element == null) {
            return new Schedule(strings[21], strings[27], "");
        } else {
            String frequency = element.attributeValue(strings[25]);
            String timestamp = element.attributeValue(strings[24]);
            if (timestamp == null) {
                timestamp = "";
            }
            return new Schedule(strings[21], frequency, timestamp);
        }
    }

    /**
     * Like getPublishSchedule, using path strings[140] and name strings[142].
     */
    public static Schedule getLiveDeploySchedule() {
        String xpath = strings[140];
        if (logger.isDebugEnabled()) {
            logger.debug(strings[141] + xpath);
        }
        Element element = (Element) document.selectSingleNode(xpath);
        if (element == null) {
            return new Schedule(strings[142], strings[27], "");
        } else {
            String frequency = element.attributeValue(strings[25]);
            String timestamp = element.attributeValue(strings[24]);
            if (timestamp == null) {
                timestamp = "";
            }
            return new Schedule(strings[142], frequency, timestamp);
        }
    }

    /**
     * Updates the node found at strings[26] in place, or appends a new strings[23] child to the
     * strings[15] node; both branches write the name strings[21], the frequency and the timestamp,
     * and both save.
     */
    public static void setPublishSchedule(Schedule schedule) {

        String xpath = strings[26];
        Element schduleNode = (Element) document.selectSingleNode(xpath);
        if (schduleNode != null) {
            // dom4j addAttribute replaces an existing attribute of the same name, so repeated
            // calls update values instead of adding duplicates.
            schduleNode.addAttribute(strings[22], strings[21])
                    .addAttribute(strings[25], schedule.getFrequency())
                    .addAttribute(strings[24], schedule.getTimestamp());
            saveDocument(configFileName);
        } else {
            // The append branch needs the strings[15] node to exist, since the call on element is
            // made without a null check.
            xpath = strings[15];
            Element element = (Element) document.selectSingleNode(xpath);
            element.addElement(strings[23]).addAttribute(
                    strings[22], strings[21]).addAttribute(
                    strings[25], schedule.getFrequency()).addAttribute(strings[24], schedule.getTimestamp());

            saveDocument(configFileName);
        }
    }

    /**
     * Mirrors setPublishSchedule with path strings[140] and the name strings[142].
     */
    public static void setLiveDeploySchedule(Schedule schedule) {

        String xpath = strings[140];
        Element schduleNode = (Element) document.selectSingleNode(xpath);
        if (schduleNode != null) {
            schduleNode.addAttribute(strings[22], strings[142])
                    .addAttribute(strings[25], schedule.getFrequency())
                    .addAttribute(strings[24], schedule.getTimestamp());
            saveDocument(configFileName);
        } else {
            xpath = strings[15];
            Element element = (Element) document.selectSingleNode(xpath);
            element.addElement(strings[23]).addAttribute(
                    strings[22], strings[142]).addAttribute(
                    strings[25], schedule.getFrequency()).addAttribute(strings[24], schedule.getTimestamp());

            saveDocument(configFileName);
        }
    }

    public static void setResultSettings(Properties properties) {
        Enumeration enumeration = properties.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            // Each key locates its own node by inserting the key between strings[61] and
            // strings[62].
            String xpath = strings[61] + key + strings[62];
            Element element = (Element) document.selectSingleNode(xpath);
            // An existing node has only its strings[11] value replaced.
            if (element != null) {
                element.addAttribute(strings[11], properties
                        .getProperty(key));
            } else {
                // A new strings[14] element carries strings[13]=key and strings[11]=value, the
                // same shape selectProperties reads; it is appended to the strings[15] node in
                // Hashtable enumeration order.
                xpath = strings[15];
                element = (Element) document.selectSingleNode(xpath);
                element.addElement(strings[14]).addAttribute(strings[13], key).addAttribute(
                        strings[11], properties.getProperty(key));
            }
        }
        // One save after all keys; an empty Properties still rewrites the file.
        saveDocument(configFileName);
    }

    /**
     * Rebuilds the whole strings[64] block rather than merging: any key missing from properties
     * disappears from the file.
     */
    public static void setDeploySettings(Properties properties) {
        String xpath = strings[64];
        Element schduleNode = (Element) document.selectSingleNode(xpath);
        Element parentNode;
        // The old node is removed and the new one appended to the same parent, so the block moves
        // to the end of that parent; with no old node, the strings[15] node becomes the parent.
        if (schduleNode != null) {
            parentNode = schduleNode.getParent();
            parentNode.remove(schduleNode);
        } else {
            xpath = strings[15];
            parentNode = (Element) document.selectSingleNode(xpath);
        }
        // The new strings[65] element is tagged with strings[60]=strings[63] before the pairs are
        // added.
        schduleNode = parentNode.addElement(strings[65]);
        schduleNode.addAttribute(strings[60], strings[63]);
        Enumeration enumeration = properties.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            String value = properties.getProperty(key);

            // The two password keys are stored as Helper.encode of their strings[18] bytes,
            // matching the decode in getDeploySettings; if encoding throws, the exception is
            // dropped and the value is written as given.
            if (key.equals(strings[44])
                    || key.equals(strings[43])) {
                try {
                    value = Helper.encode((value).getBytes(strings[18]));
                } catch (Exception e) {
                }
            }
            // Each pair becomes a strings[14] child with strings[13]=key and strings[11]=value,
            // readable by selectProperties.
            schduleNode.addElement(strings[14]).addAttribute(strings[13], key).addAttribute(
                    strings[11], value);
        }
        saveDocument(configFileName);

    }

    /**
     * Values of attribute strings[137] from the nodes under strings[182]; a node without it adds a
     * null entry.
     */
    public static ArrayList getAllowedFilters(int applicationId) {
        String xpath = strings[6]
                + applicationId + strings[182];
        return selectAttributeValues(xpath, strings[137]);
    }

    /**
     * Same as getAllowedFilters but under strings[136].
     */
    public static ArrayList getDisallowedFilters(int applicationId) {
        String xpath = strings[6]
                + applicationId + strings[136];
        return selectAttributeValues(xpath, strings[137]);
    }

    /**
     * Pairs each root value (strings[177]) with the strings[175] value of the same node by index;
     * a non-empty second value is appended after strings[178]. For nodes r1 and r2 whose second
     * values are missing and x, the result is r1 and r2 + strings[178] + "x".
     */
    public static ArrayList getRootURLs(int applicationId) {
        String xpath = strings[6]
                + applicationId + strings[176];
        ArrayList roots = selectAttributeValues(xpath, strings[177]);
        for (int i = 0; i < roots.size(); i++) {
            String root = (String) roots.get(i);
            String http = "";
            // Re-read on each pass from the same nodes, so it has the same length as roots and
            // keeps index alignment because selectAttributeValues adds null for missing
            // attributes.
            ArrayList https = selectAttributeValues(xpath, strings[175]);
            if (https != null && i < https.size() && https.get(i) != null)
                http = (String) https.get(i);
            // http stays "" when the second value is null or absent, so such roots are returned
            // unchanged.
            if (!http.equals("")) {
                root += strings[178] + http;
            }
            roots.set(i, root);
        }
        return roots;
    }

    /**
     * Swaps the given element in for the node with the same id; the caller's element itself
     * becomes part of the shared tree.
     */
    public static void updateCollection(int id, Element collection) {
        String xpath = strings[6]
                + id + "";
        Element node = (Element) document.selectSingleNode(xpath);
        if (node != null) {
            Element parent = node.getParent();
            // The old node is detached and the new one appended to the same parent, so it ends up
            // last among its siblings instead of at the old position.
            node.detach();
            parent.add(collection);

        } else {
            // When no node has that id, the element is appended to the document's root element.
            Element root = document.getRootElement();
            root.add(collection);
        }
        saveDocument(configFileName);

    }

    public static void removeCollection(int id) {
        String xpath = strings[6]
                + id + "";
        Element node = (Element) document.selectSingleNode(xpath);
        if (node != null) {
            Element parent = node.getParent();
            node.detach();

        }
        // The file is rewritten even when no node matched.
        saveDocument(configFileName);
    }

    public static String getTemplate() {
        String xpath = strings[135];
        // selectAttributeValue gives the trimmed strings[13] of the strings[135] node, or "" when
        // the node or attribute is missing.
        String template = selectAttributeValue(xpath,
                strings[13]);
        if (template == null) {
            template = strings[134];
        }
        return template;
    }

    /**
     * Updates strings[13] on the existing strings[135] node, or appends a strings[153] element
     * with strings[13]=template and strings[60]=strings[152] to the strings[15] node; both
     * branches save.
     */
    public static void setTemplate(String template) {
        String xpath = strings[135];
        Element node = (Element) document.selectSingleNode(xpath);
        if (node != null) {
            node.addAttribute(strings[13], template);
            saveDocument(configFileName);
        } else {
            xpath = strings[15];
            Element element = (Element) document.selectSingleNode(xpath);
            element.addElement(strings[153]).addAttribute(
                    strings[13], template).addAttribute(
                    strings[60], strings[152]);
            saveDocument(configFileName);
        }

    }

    public static byte[] getPassword() {
        String xpath = strings[15];
        // A missing node or attribute reaches Helper.decode as "", because selectAttributeValue
        // never returns null.
        String password = selectAttributeValue(xpath, strings[12]);
        return Helper.decode(password);
    }

    public static void setPassword(byte[] password) {
        String xpath = strings[15];
        Element element = (Element) document.selectSingleNode(xpath);
        // Stores Helper.encode of the bytes in place of any earlier value, then saves; the
        // strings[15] node has to exist, as there is no null check.
        element.addAttribute(strings[12], Helper
                .encode(password));
        saveDocument(configFileName);
    }

    public static String isLicenseSigned() {
        String xpath = strings[15];
        String value = selectAttributeValue(xpath, strings[57]);
        // Any value other than exactly strings[58], including a missing attribute read as "", is
        // reported as strings[107], so callers only ever see one of those two.
        if (!value.equals(strings[58])) {
            value = strings[107];
        }
        return value;
    }

    public static void signLicense() {
        String xpath = strings[15];
        Element element = (Element) document.selectSingleNode(xpath);
        // After this, isLicenseSigned returns strings[58] until the attribute changes.
        element.addAttribute(strings[57], strings[58]);
        saveDocument(configFileName);
    }

    /**
     * Appends a new strings[143] element under strings[15] with the name and encoded password;
     * there is no duplicate check, so adding a name twice creates two nodes, and name lookups then
     * stop at the first.
     */
    public static void addBusinessUser(String user, byte[] password) {
        String xpath = strings[15];
        Element element = (Element) document.selectSingleNode(xpath);
        element.addElement(strings[143])
                .addAttribute(strings[79], user)
                .addAttribute(strings[12],
                        Helper
                                .encode(password));
        saveDocument(configFileName);
    }

    public static ArrayList<HashMap<String, Object>> getAvailableBuisnessUsers() {

        // One map per usable node matched by strings[80], with strings[79] holding the trimmed
        // name and strings[12] the bytes from Helper.decode.
        ArrayList users = new ArrayList<HashMap<String, Object>>();
        String xpath = strings[80];
        List list = document.selectNodes(xpath);
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            Element user = (Element) iter.next();
            String uname = user.attributeValue(strings[79]);
            // Nodes with a missing or blank name or password are skipped, so the list can be
            // shorter than the number of matched nodes.
            if (uname == null) {
                continue;
            }
            if (uname.trim().equals("")) {
                continue;
            }
            uname = uname.trim();
            String pwd = user.attributeValue(strings[12]);
            if (pwd == null) {
                continue;
            }

            if (pwd.trim().equals("")) {
                continue;
            }
            pwd = pwd.trim();
            hm.put(strings[79], uname);
            // The map holds a byte array here rather than text, which getBusinessUserPassword
            // casts back.
            hm.put(strings[12], Helper.decode(pwd));
            users.add(hm);
        }

        return users;
    }

    /**
     * Linear search by trimmed name that returns the first match's decoded password, or null when
     * no user matches; user must be non-null because it is trimmed.
     */
    public static byte[] getBusinessUserPassword(String user) {
        ArrayList<HashMap<String, Object>> lis = getAvailableBuisnessUsers();
        for (HashMap<String, Object> hm : lis) {
            String uname = ((String) hm.get(strings[79])).trim();
            if (uname.equals(user.trim())) {
                return (byte[]) hm.get(strings[12]);
            }
        }
        return null;
    }

    /**
     * Works as remove-then-add: an unknown user leaves the file untouched; otherwise the first
     * node with a matching trimmed name is detached, the file is saved, and addBusinessUser
     * appends a fresh node and saves again, so the user moves to the end.
     */
    public static void changeBusinessUserPassword(String user, byte[] newPassword) {

        if (!checkBusinessUserExist(user)) {
            return;
        }
        String xpath = strings[80];
        List list = document.selectNodes(xpath);
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            Element userNode = (Element) iter.next();
            String uname = userNode.attributeValue(strings[79]);
            if (uname == null) {
                continue;
            }

            if (uname.trim().equals("")) {
                continue;
            }
            // Comparison trims both sides, so " ann " matches "ann".
            if (uname.trim().equals(user.trim())) {
                userNode.detach();
                break;
            }
        }
        saveDocument(configFileName);
        addBusinessUser(user, newPassword);
    }

    /**
     * Same matching as changeBusinessUserPassword without re-adding; only the first matching node
     * is detached before the save.
     */
    public static void removeBusinessUser(String user) {
        if (!checkBusinessUserExist(user)) {
            return;
        }
        String xpath = strings[80];
        List list = document.selectNodes(xpath);
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            Element userNode = (Element) iter.next();
            String uname = userNode.attributeValue(strings[79]);
            if (uname == null) {
                continue;
            }

            if (uname.trim().equals("")) {
                continue;
            }
            if (uname.trim().equals(user.trim())) {
                userNode.detach();
                break;
            }
        }
        saveDocument(configFileName);
    }

    /**
     * Uses the filtered list, so a node with a blank password does not count as an existing user.
     */
    public static boolean checkBusinessUserExist(String user) {
        ArrayList<HashMap<String, Object>> lis = getAvailableBuisnessUsers();
        for (HashMap<String, Object> hm : lis) {
            String uname = ((String) hm.get(strings[79])).trim();
            if (uname.equals(user.trim())) {
                return true;
            }
        }
        return false;
    }

    private static ArrayList selectAttributeValues(String xpath,
                                                   String attributeName) {
        ArrayList node = new ArrayList();
        // One entry per matched node in document order; a query with no matches gives an empty
        // list.
        List list = document.selectNodes(xpath);
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Element element = (Element) iter.next();
            // A node without the attribute adds null, keeping the list index-aligned with the
            // nodes, which getRootURLs depends on.
            node.add(element.attributeValue(attributeName));
        }

        return node;
    }

    private static Properties selectProperties(String xpath) {

        Properties properties = new Properties();
        // No matching nodes yields an empty Properties, which the callers then fill with defaults.
        List list = document.selectNodes(xpath);
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Element element = (Element) iter.next();
            // Name comes from strings[13] and value from strings[11]; a later element with the
            // same name overwrites an earlier one, and since Properties rejects null, an element
            // missing either attribute makes this throw NullPointerException.
            properties.setProperty(element.attributeValue(strings[13]), element
                    .attributeValue(strings[11]));
        }

        return properties;
    }

    private static String selectAttributeValue(String xpath,
                                               String attributeName) {
        String value = "";
        Element node = (Element) document.selectSingleNode(xpath);
        if (node != null) {
            value = node.attributeValue(attributeName);
        }
        // A missing node and a missing attribute both become "", and the result is trimmed, so
        // callers never get null or surrounding spaces.
        if (value == null) {
            value = "";
        }

        return value.trim();
    }

    public static void close() {
        // Writes the current tree once more; nothing is released, so the other methods still work
        // afterwards.
        saveDocument(configFileName);
    }

    public static Properties getReplicationSettings() {
        Properties replication = new Properties();
        String xpath = strings[112];
        Element element = (Element) document.selectSingleNode(xpath);
        // Reads pairs only when strings[112] matches; otherwise the empty Properties just receives
        // the defaults below.
        if (element != null) {
            replication = selectProperties(xpath);
        }
        String tmp = "";
        // Defaults for absent keys: strings[110] gets strings[107], and strings[111], strings[79]
        // and strings[12] get "".
        tmp = replication.getProperty(strings[110]);
        if (tmp == null) {
            replication.setProperty(strings[110], strings[107]);
        }

        tmp = replication.getProperty(strings[111]);
        if (tmp == null) {
            replication.setProperty(strings[111], "");
        }

        tmp = replication.getProperty(strings[79]);
        if (tmp == null) {
            replication.setProperty(strings[79], "");
        }

        tmp = replication.getProperty(strings[12]);
        if (tmp == null) {
            replication.setProperty(strings[12], "");
        } else {
            // A stored password is decoded with Helper.decode and read as strings[18] text, the
            // reverse of setReplicationSettings; on failure the trace is printed and the encoded
            // value remains.
            try {
                byte[] decoded = Helper.decode(tmp);
                String password = new String(decoded, strings[18]);
                replication.setProperty(strings[12], password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return replication;
    }

    /**
     * Same rebuild pattern as setDeploySettings: the strings[17] node is removed and a new
     * strings[16] element, with no extra attribute, is appended to its parent or to the
     * strings[15] node, dropping keys not in replication.
     */
    public static void setReplicationSettings(Properties replication) {
        String xpath = strings[17];
        Element schduleNode = (Element) document.selectSingleNode(xpath);
        Element parentNode;
        if (schduleNode != null) {
            parentNode = schduleNode.getParent();
            parentNode.remove(schduleNode);
        } else {
            xpath = strings[15];
            parentNode = (Element) document.selectSingleNode(xpath);
        }
        schduleNode = parentNode.addElement(strings[16]);
        Enumeration enumeration = replication.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            String value = replication.getProperty(key);

            // Only strings[12] is encoded, as Helper.encode of its strings[18] bytes; on an
            // encoding error the plain value is written.
            if (key.equals(strings[12])) {
                try {
                    value = Helper.encode((value).getBytes(strings[18]));
                } catch (Exception e) {
                }
            }
            schduleNode.addElement(strings[14]).addAttribute(strings[13], key).addAttribute(
                    strings[11], value);
        }
        saveDocument(configFileName);
    }

    public static String getApiKey() {
        String xpath = strings[15];
        // Creates the key on first use: when the strings[15] node has no strings[138] value, a new
        // one is generated and saved, so later calls return the stored key.
        String value = selectAttributeValue(xpath, strings[138]);
        if (value == null)
            value = "";

        if (value.equals("")) {
            value = generateApiKey();
            setApiKey(value);
        }
        return value;
    }

    public static void setApiKey(String key) {
        String xpath = strings[15];
        Element element = (Element) document.selectSingleNode(xpath);
        // Replaces any earlier key and saves immediately, so the key is on disk before the next
        // read.
        element.addAttribute(strings[138], key);
        saveDocument(configFileName);
    }

    /**
     * Signs the local host address followed by the current millisecond count with the signingKey
     * bytes; address H at time 1234 signs "H1234".
     */
    private static String generateApiKey() {
        String skey = signingKey;
        byte[] bkey = ByteHex.convert(skey);

        long ts = System.currentTimeMillis();
        String ip = "";
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            // strings[181] stands in for the address when the local host cannot be resolved.
            ip = strings[181];
        }
        String data = ip + ts;
        String signature = "";
        try {
            signature = SignatureUtil.sign(data, bkey);
            int bri = signature.length();
            // Keeps the last 32 characters, so a signature of length 40 becomes substring(8, 40);
            // sign must return at least 32 characters or substring throws.
            signature = signature.substring(bri - 32, bri);
        } catch (GeneralSecurityException e) {
            // On a signing error the key stays "", getApiKey stores that, and the next getApiKey
            // call generates again because the value still reads as empty.
            e.printStackTrace();
        }
        return signature;
    }

    public static void main(String[] args) {
        try {
            // getApiKey reads the shared document, so this needs load to have run in the same
            // process.
            System.out.println(ConfigFileImportHelper.getApiKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void exportConfigFile() {
    }

    public static void importConfigFile() {
    }


    /**
     * The same two strings[103] defaults as getFSScannerSettings, plus strings[180] defaulting to
     * strings[179].
     */
    public static Properties getFFSScannerSettings(int id) {
        Properties properties = new Properties();
        properties = selectProperties(strings[6]
                + id + strings[10]);
        String tmp = "";
        tmp = properties.getProperty(strings[88]);
        if (tmp == null) {
            properties.setProperty(strings[88], strings[103]);
        }
        tmp = properties.getProperty(strings[98]);
        if (tmp == null) {
            properties.setProperty(strings[98], strings[103]);
        }
        tmp = properties.getProperty(strings[180]);
        if (tmp == null) {
            properties.setProperty(strings[180], strings[179]);
        }

        return properties;

    }


    /**
     * Identical to getHTTPScannerSettings, including the six Helper.decode conversions, except for
     * the extra strings[180] default at the end.
     */
    public static Properties getFastWebScannerSettings(int id) {
        Properties properties = new Properties();
        properties = selectProperties(strings[6]
                + id + strings[10]);
        String tmp = "";
        tmp = properties.getProperty(strings[88]);
        if (tmp == null) {
            properties.setProperty(strings[88], strings[103]);
        }
        tmp = properties.getProperty(strings[95]);
        if (tmp == null) {
            properties.setProperty(strings[95], strings[86]);
        }
        tmp = properties.getProperty(strings[98]);
        if (tmp == null) {
            properties.setProperty(strings[98], strings[103]);
        }
        tmp = properties.getProperty(strings[89]);
        if (tmp == null) {
            properties.setProperty(strings[89], "");
        }
        tmp = properties.getProperty(strings[108]);
        if (tmp == null) {
            properties.setProperty(strings[108], strings[107]);
        }
        tmp = properties.getProperty(strings[92]);
        if (tmp == null) {
            properties.setProperty(strings[92], strings[107]);
        }
        tmp = properties.getProperty(strings[94]);
        if (tmp == null) {
            properties.setProperty(strings[94], strings[58]);
        }
        tmp = properties.getProperty(strings[90]);
        if (tmp == null) {
            properties.setProperty(strings[90], strings[109]);
        }
        tmp = properties.getProperty(strings[91]);
        if (tmp == null) {
            properties.setProperty(strings[91], "");
        }
        tmp = properties.getProperty(strings[104]);
        if (tmp == null) {
            properties.setProperty(strings[104], "");
        }
        tmp = properties.getProperty(strings[93]);
        if (tmp == null) {
            properties.setProperty(strings[93], "");
        } else {
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[93], new String(decodedb));
        }

        tmp = properties.getProperty(strings[96]);
        if (tmp == null) {
            properties.setProperty(strings[96], "");
        }
        tmp = properties.getProperty(strings[102]);
        if (tmp == null) {
            properties.setProperty(strings[102], "");
        }
        tmp = properties.getProperty(strings[87]);
        if (tmp == null) {
            properties.setProperty(strings[87], "");
        } else {
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[87], new String(decodedb));
        }

        tmp = properties.getProperty(strings[82]);
        if (tmp == null) {
            properties.setProperty(strings[82], "");
        }
        tmp = properties.getProperty(strings[99]);
        if (tmp == null) {
            properties.setProperty(strings[99], "");
        }
        tmp = properties.getProperty(strings[84]);
        if (tmp == null) {
            properties.setProperty(strings[84], "");
        } else {
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[84], new String(decodedb));
        }

        tmp = properties.getProperty(strings[101]);
        if (tmp == null) {
            properties.setProperty(strings[101], "");
        }
        tmp = properties.getProperty(strings[105]);
        if (tmp == null) {
            properties.setProperty(strings[105], "");
        } else {
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[105], new String(decodedb));
        }

        tmp = properties.getProperty(strings[81]);
        if (tmp == null) {
            properties.setProperty(strings[81], "");
        }
        tmp = properties.getProperty(strings[85]);
        if (tmp == null) {
            properties.setProperty(strings[85], "");
        } else {
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[85], new String(decodedb));
        }
        tmp = properties.getProperty(strings[106]);
        if (tmp == null) {
            properties.setProperty(strings[106], "");
        }
        tmp = properties.getProperty(strings[100]);
        if (tmp == null) {
            properties.setProperty(strings[100], "");
        } else {
            byte[] decodedb = Helper.decode(tmp);
            properties.setProperty(strings[100], new String(decodedb));
        }

        tmp = properties.getProperty(strings[97]);
        if (tmp == null
                || (tmp != null && tmp.equals("")))
            properties.setProperty(strings[97], strings[83]);
        // When absent, strings[180] defaults to strings[179], the same default
        // getFFSScannerSettings applies.
        tmp = properties.getProperty(strings[180]);
        if (tmp == null) {
            properties.setProperty(strings[180], strings[179]);
        }
        return properties;
    }
}
