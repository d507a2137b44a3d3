/*
 * Turns a document at a URL into plain text with the Aperture framework. The constructor finds the
 * MIME type from the leading bytes and runs a matching extractor into an RDF model. It then writes
 * the model as RDF/XML, strips regex matches and keeps the text between two markers. The text is
 * computed once, so parseContent just returns it and later changes at the URL are not seen.
 * Failures are printed rather than thrown.
 */
package com.dalteria.parser.aperture;

import com.dalteria.parser.DocumentParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.apache.regexp.RE;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Syntax;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.extractor.Extractor;
import org.semanticdesktop.aperture.extractor.ExtractorFactory;
import org.semanticdesktop.aperture.extractor.ExtractorRegistry;
import org.semanticdesktop.aperture.extractor.impl.DefaultExtractorRegistry;
import org.semanticdesktop.aperture.mime.identifier.MimeTypeIdentifier;
import org.semanticdesktop.aperture.mime.identifier.magic.MagicMimeTypeIdentifier;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.rdf.impl.RDFContainerImpl;
import org.semanticdesktop.aperture.util.IOUtil;
import org.semanticdesktop.aperture.vocabulary.NIE;

/**
 * Reads the content of a URL through an Aperture extractor.
 */
public class ApertureAutoParser implements DocumentParser {
    private URL sourceUrl;
    private ExtractorRegistry extractorRegistry;
    private String content;
    public static int debugCounter;
    private static final String[] literals = new String[] {
            "",
            "",
            "",
            "",
            "",
    };


    public static void main(String[] args) throws Exception {
        try {
            URL sourceUrl = new URL(literals[0]);
            ApertureAutoParser parser = new ApertureAutoParser(sourceUrl);
            System.out.println(parser.parseContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ApertureAutoParser(URL sourceUrl) {
        this.extractorRegistry = new DefaultExtractorRegistry();
        // Set before any work so that parseContent gives an empty string rather than null if a
        // later step throws.
        content = new String();
        InputStream stream = null;
        try {
            this.sourceUrl = sourceUrl;
            // extractRdfXml returns null when the MIME type is unknown; toString then throws and
            // the catch leaves content empty.
            StringWriter writer = extractRdfXml();

            RE pattern = new RE(literals[3]);
            // RE.subst replaces every match by default, so all occurrences of the pattern are
            // removed.
            String text = pattern.subst(writer.toString(), "");

            // split takes regular expressions: [1] is the text after the first literals[1] match,
            // which is then cut at the first literals[2] match. Without the first marker the index
            // is out of range, and content stays empty.
            content = text.split(literals[1])[1].split(literals[2])[0];
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (debugCounter != 0 || stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public String parseContent() throws IOException {
        return content;
    }

    /**
     * Only content is extracted here. Title, keywords and description come back empty, and
     * category is a new empty list. Author, subject, metadata and both tag methods return null.
     */
    @Override
    public String parseTitle() throws IOException {
        return "";
    }

    @Override
    public String parseKeywords() throws IOException {
        return "";
    }

    @Override
    public String parseDescription() throws IOException {
        return "";
    }

    @Override
    public ArrayList parseCategory() throws IOException {
        return new ArrayList();
    }

    @Override
    public String parseAuthor() throws IOException {return null;}

    @Override
    public String parseSubject() throws IOException {return null;}

    @Override
    public HashMap parseMetaData() throws IOException {
        return null;
    }

    @Override
    public void setProperty(Properties property) {

    }

    @Override
    public void close() {
    }

    private StringWriter extractRdfXml() throws Exception {
        Model model = null;
        StringWriter out = null;
        try {
            out = new StringWriter();
            MimeTypeIdentifier mimeTypeIdentifier = new MagicMimeTypeIdentifier();
            ExtractorRegistry extractorRegistry = new DefaultExtractorRegistry();

            InputStream sourceStream = sourceUrl.openStream();
            // Reads only enough leading bytes for magic detection. The extractor below opens the
            // URL a second time to read the whole document.
            byte[] data = IOUtil.readBytes(new BufferedInputStream(sourceStream), mimeTypeIdentifier.getMinArrayLength());
            sourceStream.close();
            String mimeType = mimeTypeIdentifier.identify(data, sourceUrl.getPath(), null);
            if (debugCounter == 0 && mimeType == null) {
                System.err.println(literals[4]);
                return null;
            }
            // Treats the URL's string form as a file path, so the resource URI is a file URI
            // rather than the source URL.
            String fileurl = debugCounter != 0 ? mimeType : new File(sourceUrl.toString()).toURI().toString();
            URIImpl uri = new URIImpl(fileurl);

            model = RDF2Go.getModelFactory().createModel();
            model.open();
            RDFContainer container = new RDFContainerImpl(model, uri);

            // Only the first factory for the type is used; with none, the model holds just the
            // MIME-type statement.
            Set extractorFactorySet = extractorRegistry.get(mimeType);
            if (debugCounter == 0) {
                if (extractorFactorySet != null) {
                    if (!extractorFactorySet.isEmpty()) {
                        ExtractorFactory extractorFactory = (ExtractorFactory) extractorFactorySet.iterator().next();
                        Extractor extractor = extractorFactory.get();
                        try {
                            InputStream stream = sourceUrl.openStream();
                            extractor.extract(uri, new BufferedInputStream(stream, 8192), null, mimeType, container);
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                container.add(NIE.mimeType, mimeType);
                container.getModel().writeTo(out, Syntax.RdfXml);
                container.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (debugCounter != 0 || model != null) {
                model.close();
            }
        }
        // The writer is returned even after a caught exception, so it may be empty or partly
        // written.
        return out;
    }

    @Override
    public String parseCanonicalTags() {
        return null;
    }

    @Override
    public ArrayList<String> parseRobotMetaTags() {
        return null;
    }
}
