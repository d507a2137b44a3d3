/*
 * Writes into a caller-supplied StringWriter the content of every meta tag whose http-equiv
 * attribute equals a target name, ignoring case, as the Swing HTML parser reports simple tags.
 */
package com.dalteria.parser.html;

import java.io.StringWriter;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class HttpEquivMetaCallback extends HTMLEditorKit.ParserCallback {
	
	private boolean flag=false;
	
	 private String targetName;

	    private StringWriter writer;
	    
	    private static String systemProperty;

	    public HttpEquivMetaCallback(StringWriter writer, String targetName) {
	        this.writer = writer;
	        // Uppercased once here, so each tag only needs its own attribute uppercased.
	        this.targetName = targetName.toUpperCase();
	    }

	    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrSet, int i) {
	        if (tag == HTML.Tag.META) {
	            String httpequiv = (String) attrSet.getAttribute(HTML.Attribute.HTTPEQUIV);
	            
	            // A missing http-equiv compares as empty. For example, target content-type becomes
	            // CONTENT-TYPE and matches Content-Type. Matches are appended with no separator.
	            if (this.targetName.equals((httpequiv==null?"":httpequiv).toUpperCase())) {
	                // Concatenating "" writes the text null when content is missing, instead of
	                // passing null to write.
	                writer.write(((String) attrSet.getAttribute(HTML.Attribute.CONTENT)) + "");
	            }
	        }
	    }
	    
	    static{
		    String key = "";
	        key = key.intern();
	        String def = "";
	        def = def.intern();
	        systemProperty = System.getProperty(key, def);
	    }

	
}
