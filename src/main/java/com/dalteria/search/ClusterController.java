/*
 * Clusters search-result entries from a dom4j document with the Carrot2 Lingo algorithm and writes
 * the clusters to a stream. cluster selects nodes by XPath, turns each into a Carrot2 document
 * from child elements for the title, URL and optional summary, and passes them to a controller
 * shared by all calls. The XPath expression, element names and attribute key all come from the
 * strings table. The static initializer fills that table and then creates the controller, so both
 * are ready before cluster can be called.
 */
package com.dalteria.search;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.carrot2.clustering.lingo.LingoClusteringAlgorithm;
import org.carrot2.core.Controller;
import org.carrot2.core.ControllerFactory;
import org.carrot2.core.IDocumentSource;
import org.carrot2.core.attribute.CommonAttributesDescriptor;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class ClusterController
{
    /**
     * Built once in the static initializer as a caching, pooling controller over IDocumentSource,
     * and reused for every call.
     */
    static final Controller controller;
    private static final String[] strings;
    
    public static void cluster(final Document doc, final OutputStream os) throws Exception {
        // Node order decides which entry is left out, because the first match becomes only a
        // placeholder.
        final List nodes = DocumentHelper.createXPath(strings[4]).selectNodes(doc);
        final List<org.carrot2.core.Document> documents = Lists.<org.carrot2.core.Document>newArrayList();
        int count = 0;
        for (final Object o : nodes) {
            final Element node = (Element)o;
            // The first node only contributes an empty placeholder document
            if (count == 0) {
                documents.add(new org.carrot2.core.Document("", "", ""));
                ++count;
                continue;
            }
            // Every node after the first needs both the title and the URL child; if either is
            // missing, element returns null and getTextTrim throws out of cluster.
            final String title = node.element(strings[3]).getTextTrim();
            final String contentUrl = node.element(strings[5]).getTextTrim();
            String summary = "";
            // The summary child is optional, and an absent one leaves an empty summary.
            final Element element = node.element(strings[2]);
            if (element != null) {
                summary = element.getTextTrim();
            }
            documents.add(new org.carrot2.core.Document(title, summary, contentUrl));
        }
        // With two or more entries the placeholder is dropped, so three matched nodes give two
        // documents; with exactly one match, the single empty placeholder is still clustered, and
        // with none the list is empty.
        if (documents.size() > 1) {
            documents.remove(0);
        }
        final Map<String, Object> attributes = Maps.newHashMap();
        CommonAttributesDescriptor.attributeBuilder(attributes).documents(documents);
        // The number stored equals the final document count, taken after the placeholder removal.
        attributes.put(strings[1], documents.size());
        // The processing result is serialized straight to the caller's stream, which cluster does
        // not close.
        controller.process(attributes, LingoClusteringAlgorithm.class).serialize(os);
    }
    
    // Decodes the string table
    static {
        final String[] strings2 = new String[7];
        String string = "";
        String[] array = strings2;
        int n = 0;
        int n2 = -1;
        while (true) {
            final char[] charArray = string.toCharArray();
            final int length = charArray.length;
            int n3 = 0;
            while (length > n3) {
                final char c = charArray[n3];
                char c2 = '\0';
                // The key cycles through five characters by position, so position 6 uses remainder
                // 1, which is 'L'.
                switch (n3 % 5) {
                    case 0: {
                        c2 = ' ';
                        break;
                    }
                    case 1: {
                        c2 = 'L';
                        break;
                    }
                    case 2: {
                        c2 = '/';
                        break;
                    }
                    case 3: {
                        c2 = 'n';
                        break;
                    }
                    default: {
                        c2 = '#';
                        break;
                    }
                }
                charArray[n3] = (char)(c ^ c2);
                ++n3;
            }
            // Starting from -1, the default branch fills index 0, and states 0 to 5 fill indices 1
            // to 6 in turn.
            switch (n2) {
                case 0: {
                    array[n] = new String(charArray).intern();
                    array = strings2;
                    n = 2;
                    string = "";
                    n2 = 1;
                    continue;
                }
                case 1: {
                    array[n] = new String(charArray).intern();
                    array = strings2;
                    n = 3;
                    string = "";
                    n2 = 2;
                    continue;
                }
                case 2: {
                    array[n] = new String(charArray).intern();
                    array = strings2;
                    n = 4;
                    string = "";
                    n2 = 3;
                    continue;
                }
                case 3: {
                    array[n] = new String(charArray).intern();
                    array = strings2;
                    n = 5;
                    string = "";
                    n2 = 4;
                    continue;
                }
                case 4: {
                    array[n] = new String(charArray).intern();
                    array = strings2;
                    n = 6;
                    string = "";
                    n2 = 5;
                    continue;
                }
                case 5: {
                    array[n] = new String(charArray).intern();
                    strings = strings2;
                    // The controller is created only after the last entry is stored and the table
                    // is published, still inside class initialization.
                    controller = ControllerFactory.createCachingPooling(IDocumentSource.class);
                    break;
                }
                default: {
                    array[n] = new String(charArray).intern();
                    array = strings2;
                    n = 1;
                    string = "";
                    n2 = 0;
                    continue;
                }
            }
            break;
        }
    }
}
