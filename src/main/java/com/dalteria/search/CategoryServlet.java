/*
 * Serves a collection's categories over GET and POST, either as raw XML or transformed through a
 * stylesheet. writeCategories builds a list of collection IDs from two request parameters, falling
 * back to every collection the CollectionManager reports. It then fetches the category document
 * for those IDs and picks an output format from a third parameter. A format that fails the suffix
 * check or contains a ".." path segment is replaced by a default, and any format other than the
 * raw one goes to transformCategories. Every parameter name, encoding and path fragment comes from
 * the strings table built by the static initializer.
 */
package com.dalteria.search;

import com.dalteria.admin.view.CollectionView;
import com.dalteria.index.CollectionManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.Document;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class CategoryServlet extends HttpServlet {
	private static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Created in init and used by transformCategories on every transformed request, so it is null
     * until the container has called init.
     */
    private CategoryTransformerCache transformerFactory = null;

	/**
	 * 
	 * initialize method.
	 * 
	 * @throws ServletException
	 *             if an error occurs
	 */
	@Override
	public void init() throws ServletException {
		// Passes this servlet to the cache, which transformCategories later asks for a Transformer
		// along with the servlet context.
		transformerFactory = new CategoryTransformerCache(this);
	}

	/**
	 * 
	 * doPost method.
	 * 
	 * @param request
	 *            a HttpServletRequest object
	 * @param response
	 *            a HttpServletResponse object
	 */
	public void doPost(final HttpServletRequest request, final HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	/**
	 * 
	 * doGet method.
	 * 
	 * @param request
	 *            a HttpServletRequest object
	 * @param response
	 *            a HttpServletResponse object
	 */
	public void doGet(final HttpServletRequest request, final HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	/**
	 * 
	 * doGetOrPost method.
	 * 
	 * @param request
	 *            a HttpServletRequest object
	 * @param response
	 *            a HttpServletResponse object
	 */
	public void doGetOrPost(final HttpServletRequest request, final HttpServletResponse response) {
		writeCategories(request, response);
	}
	
	/**
	 * Every failure, including a NumberFormatException from a non-numeric ID, is caught below and
	 * only printed, so the client gets whatever was already written, possibly nothing.
	 */
	private void writeCategories(final HttpServletRequest request, final HttpServletResponse response) {
		try {

			try {
				// The request encoding must be set before any getParameter call, or parameters
				// already decoded with the default charset keep that decoding.
				request.setCharacterEncoding(strings[1]);
				response.setCharacterEncoding(strings[1]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			CollectionManager manager = CollectionManager.getInstance();
			ArrayList<Integer> collIDs = new ArrayList<Integer>();
			// The first parameter carries collection names that the manager resolves to IDs, while
			// the second carries numeric IDs directly; both add to the same list, so a collection
			// named in both appears twice.
			String[] colls = request.getParameterValues(strings[7]);
			if (colls != null) {
				for (int i = 0; i < colls.length; i++) {
					if (colls[i] != null) {
						String ids = colls[i].trim();
						if (!ids.equals("")) {
							int collid = manager.getCollectionID(colls[i]);
							// A lookup result of 0 is dropped rather than passed on to
							// getCategories.
							if (collid != 0)
								collIDs.add(Integer.valueOf(collid));
						}
					}
				}
			}
			colls = request.getParameterValues(strings[0]);
			if (colls != null)
				for (int i = 0; i < colls.length; i++) {
					if (colls[i] != null) {
						int collid = 0;
						String ids = colls[i].trim();
						if (ids.equals("")) {
							continue;
						}
						// A value such as "12abc" throws here and aborts the whole response
						// through the outer catch.
						collid = Integer.parseInt(ids);
						collIDs.add(Integer.valueOf(collid));
					}

				}

			// With no usable parameter values, categories are requested for every collection the
			// manager lists.
			if (collIDs.isEmpty()) {
				ArrayList collections = manager.getCollections();
				for (int i = 0; i < collections.size(); i++) {
					CollectionView collView = (CollectionView) collections.get(i);
					collIDs.add(Integer.valueOf(collView.getCollectionID()));
				}
			}
			Document categories = manager.getCategories(collIDs);
			String format = request.getParameter(strings[3]);
			format = format == null ? strings[6] : format.trim();
			// For example, with "a/../x" plus the required suffix, hasParentSegment finds ".." and
			// the default format is used, so the file name added to the stylesheet prefix cannot
			// climb out of its folder.
			if (!format.trim().endsWith(strings[5]) || hasParentSegment(format)) {
				format = strings[6];
			}
			// Only an exact match with the raw-format value skips the stylesheet and streams the
			// dom4j document to the response's output stream.
			if (format.equals(strings[2])) {
				try {
					OutputStream os = response.getOutputStream();
					XMLWriter writer = new XMLWriter(os);
					OutputFormat outFormat = OutputFormat.createPrettyPrint();
					outFormat.setEncoding(strings[1]);
					writer.write(categories);
					writer.flush();
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {
				// The stylesheet path is the fixed prefix followed by the checked format name.
				String xslFile = strings[4] + format;
				transformCategories(xslFile, response, categories);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backslashes are turned into slashes first, so "a\..\b" splits into "a", "..", "b" and
	 * returns true; " .. " also matches because each part is trimmed.
	 */
	private static boolean hasParentSegment(String name) {
		for (String part : name.replace('\\', '/').split("/")) {
			if (part.trim().equals("..")) {
				return true;
			}
		}
		return false;
	}

	private void transformCategories(String xslFile, HttpServletResponse response, Document doc) {
		Transformer transformer = null;
		try {
			transformer = transformerFactory.newTransformer(xslFile, this.getServletContext());
			// The content type is set before getWriter, because a charset given afterwards no
			// longer changes the writer's encoding.
			response.setContentType(strings[8]);
			PrintWriter out = response.getWriter();
			transformer.transform(new DocumentSource(doc), new StreamResult(out));
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nine entries, filled by the static initializer before any request can run.
	 */
	private static final String[] strings;

	// Decodes the string table
	static {
		String[] decrypted = new String[9];
		String[] strings2 = decrypted;
		int index = 0;
		String encrypted = "";
		int state = -1;
		int i;
		int j;
		while (true) {
			char[] characters = encrypted.toCharArray();
			int length = characters.length;
			i = 0;
			for (; length > i; i++) {
				j = characters[i];
				int k = 0;
				// Each character is XORed with a key chosen by its position modulo 5, so position
				// 7 uses the key for remainder 2, which is 78.
				switch (i % 5) {
				case 0:
					k = 120;
					break;
				case 1:
					k = 114;
					break;
				case 2:
					k = 78;
					break;
				case 3:
					k = 45;
					break;
				default:
					k = 18;
					break;
				}
				j ^= k;
				characters[i] = (char) j;
			}
			// The state starts at -1, so the default branch fills index 0; states 0 to 7 then fill
			// indices 1 to 8 in order, each resetting the input for the next pass.
			switch (state) {
			case 0:
				strings2[index] = new String(characters).intern();
				strings2 = decrypted;
				index = 2;
				encrypted = "";
				state = 1;
				continue;
			case 1:
				strings2[index] = new String(characters).intern();
				strings2 = decrypted;
				index = 3;
				encrypted = "";
				state = 2;
				continue;
			case 2:
				strings2[index] = new String(characters).intern();
				strings2 = decrypted;
				index = 4;
				encrypted = "";
				state = 3;
				continue;
			case 3:
				strings2[index] = new String(characters).intern();
				strings2 = decrypted;
				index = 5;
				encrypted = "";
				state = 4;
				continue;
			case 4:
				strings2[index] = new String(characters).intern();
				strings2 = decrypted;
				index = 6;
				encrypted = "";
				state = 5;
				continue;
			case 5:
				strings2[index] = new String(characters).intern();
				strings2 = decrypted;
				index = 7;
				encrypted = "";
				state = 6;
				continue;
			case 6:
				strings2[index] = new String(characters).intern();
				strings2 = decrypted;
				index = 8;
				encrypted = "";
				state = 7;
				continue;
			case 7:
				strings2[index] = new String(characters).intern();
				// The field is assigned only once all nine entries are in place, and the break
				// leaves the loop.
				strings = decrypted;
				break;
			default:
				strings2[index] = new String(characters).intern();
				strings2 = decrypted;
				index = 1;
				encrypted = "";
				state = 0;
				continue;
			}
			break;
		}
	}
}
