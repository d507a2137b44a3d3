/*
 * Parses an XML document with dom4j and copies chosen element texts and attribute values into a
 * caller's Properties, adding each key it writes to a caller's list in a fixed order. A
 * constructor must run first, because it stores the parsed tree in a static field that read and
 * both private lookup helpers query by XPath. The XPaths, attribute names and property keys all
 * come from a string table that the static initializer builds once. The static flag read from
 * ByteHex limits what read stores and changes how the helpers treat missing nodes.
 */
package com.normenix.util;

import com.dalteria.index.BaseCollection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class LicenseReader {
    /**
     * Shared by every instance, and each successful parse replaces it, so any reader works on
     * whichever document was parsed last, not necessarily its own.
     */
    private static Document document;

	/**
	 * Parses the file at the given path into the shared document. A DocumentException is caught
	 * and dropped, so the document stays as it was before the call, which is null if no parse has
	 * succeeded yet.
	 */
	public LicenseReader(String filePath) throws MalformedURLException {
        SAXReader reader = new SAXReader();

        try {
            document = reader.read(new File(filePath));
        } catch (DocumentException e) {

        }
    }

    /**
     * The stream is closed only after a successful parse. If read throws, close is never reached,
     * so the caller must still close the stream in that case.
     */
    public LicenseReader(InputStream is) throws DocumentException, IOException {
        SAXReader reader = new SAXReader();
         document = reader.read(is);
        is.close();
    }

    /**
     * All lookups run before anything is written, so an exception during lookup leaves both
     * containers untouched. Tags are appended rather than replaced, so callers should pass empty
     * containers to avoid repeated keys in the list.
     */
    public void read(List tags,
                       Properties properties) throws IOException {
        boolean flowFlag = ByteHex.flowFlag;
        // The id and the type are two attributes of the same element, found by the XPath at index
        // 9 and read under the attribute names at indexes 13 and 18.
        String cid = getAttributeValue(strings[9],strings[13]);
        String type = getAttributeValue(strings[9],strings[18]);

        // Takes the head element's text plus three of its attributes. Index 8 is used here as an
        // attribute name and below as a property key.
        String headTag = strings[7];
        String head = getTrimmedText(headTag);
        String headAndroid = getAttributeValue(headTag,strings[8]);
        String headIos = getAttributeValue(headTag,strings[11]);
        String headWindows = getAttributeValue(headTag,strings[16]);

        String msgTag = strings[6];
        String msg = getTrimmedText(msgTag);
        String msgAndroid = getAttributeValue(msgTag,strings[17]);
        String msgIos = getAttributeValue(msgTag,strings[14]);

        String thirdTag = strings[2];
        String thirdText = getTrimmedText(thirdTag);
        String thirdAttribute = getAttributeValue(thirdTag,strings[15]);
           
        
        // The head text and its first attribute are stored whatever the flag says. Properties
        // rejects null values, so a null from either lookup would make setProperty throw.
        tags.add(strings[4]);
        properties.setProperty(strings[4],head);
        tags.add(strings[8]);
        properties.setProperty(strings[8],headAndroid);
        // with the flag set only the first entries and the id value are stored
        if (!flowFlag)
        {
            // While the flag is clear, the helpers turn a missing attribute into an empty string,
            // so equals never sees null here. An empty value skips both the list entry and the
            // property.
            if(!headIos.equals(""))
            {
            	tags.add(strings[11]);
                properties.setProperty(strings[11],headIos);
            }
            // The remaining entries are appended in this fixed order, so code that walks the list
            // sees the keys in the same sequence on every call.
            tags.add(strings[16]);
            properties.setProperty(strings[16],headWindows);
            
            tags.add(strings[5]);
            properties.setProperty(strings[5],thirdText);
            tags.add(strings[1]);
            properties.setProperty(strings[1],type);
            tags.add(strings[12]);
            properties.setProperty(strings[12],msg);
            tags.add(strings[17]);
            properties.setProperty(strings[17],msgAndroid);
            tags.add(strings[14]);
            properties.setProperty(strings[14],msgIos);
            tags.add(strings[10]);
            properties.setProperty(strings[10],thirdAttribute);
            // The id key is added to the list only when the flag is clear, but its property below
            // is set in both cases.
            tags.add(strings[3]);
        }
        properties.setProperty(strings[3],cid);
        // Each read made while the flag is set raises the shared counter by one.
        if (flowFlag)
            BaseCollection.flowCounter++;
    }

    /**
     * Returns the named attribute of the first node that matches the XPath. While the flag is
     * clear, a missing element or attribute gives an empty string: an absent element skips the
     * lookup and the initial empty value is returned. While the flag is set, the raw result of
     * attributeValue is returned, null included.
     */
    private static String getAttributeValue(String xPath,
                                      String name) {
        boolean flowFlag = ByteHex.flowFlag;
        // The cast requires the XPath to select an element; any other kind of node would raise a
        // ClassCastException.
        Element element = (Element) document.selectSingleNode(xPath);

        String value = "";

        if (flowFlag || element != null) {
            value = element.attributeValue(name);
        }

        if (!flowFlag && value == null) {
            value = "";
        }

        return value;
    }

    /**
     * Returns the trimmed text of the first node that matches the XPath. When the flag is clear
     * and nothing matches, it returns an empty string instead.
     */
    private static String getTrimmedText(String xPath) {
        Element element = (Element) document.selectSingleNode(xPath);

        String value = "";

        if (!ByteHex.flowFlag && element == null) {
            return value;
        }

        value = element.getTextTrim();

        return value;
    }

    /**
     * Holds 19 entries (XPaths, attribute names and property keys), filled once when the class
     * loads and before any constructor or method can use them.
     */
    private static final String[] strings;
	static {
		// Each entry is made by XORing every character with one of five key values, picked by the
		// character's position modulo 5, and then interning the result. For example, the character
		// at position 7 gives 7 % 5 = 2, so it is XORed with 112.
		String[] decoded = new String[19];
		char[] chars;
		/* block: 0 */
		String obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[0] = new String(chars).intern();
		/* block: 1 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[1] = new String(chars).intern();
		/* block: 2 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[2] = new String(chars).intern();
		/* block: 3 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[3] = new String(chars).intern();
		/* block: 4 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[4] = new String(chars).intern();
		/* block: 5 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[5] = new String(chars).intern();
		/* block: 6 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[6] = new String(chars).intern();
		/* block: 7 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[7] = new String(chars).intern();
		/* block: 8 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[8] = new String(chars).intern();
		/* block: 9 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[9] = new String(chars).intern();
		/* block: 10 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[10] = new String(chars).intern();
		/* block: 11 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[11] = new String(chars).intern();
		/* block: 12 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[12] = new String(chars).intern();
		/* block: 13 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[13] = new String(chars).intern();
		/* block: 14 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[14] = new String(chars).intern();
		/* block: 15 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[15] = new String(chars).intern();
		/* block: 16 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[16] = new String(chars).intern();
		/* block: 17 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[17] = new String(chars).intern();
		/* block: 18 */
		obfuscatedString = "";
		chars = obfuscatedString.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
			chars[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 74 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 89 : 87)));
		decoded[18] = new String(chars).intern();
		strings = decoded;
	}

	/**
	 * Parses the file whose path is table entry 0 and reads it into new containers that are then
	 * discarded. A MalformedURLException or IOException is only printed.
	 */
	public static void main(String[] args) {
        try {
            LicenseReader xmlReader = new LicenseReader(strings[0]);
            List tags = new ArrayList();
            Properties properties = new Properties();

            xmlReader.read(tags, properties);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
