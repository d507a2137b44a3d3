/*
 * Builds folder trees in a temporary directory, saves a filesystem collection over them, runs a
 * full reindex through the manager and reads back what was indexed. The first test covers plain
 * and nested files, a page declared in ISO-8859-1, a mapped URL prefix and files left unindexed;
 * the second checks that a reindex returns when its roots are empty, missing, a plain file, or
 * absent.
 */
package com.dalteria.scanner.akka;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.util.Constants;

public class FilesystemCrawlTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates parent folders so nested names such as sub/deeper/notes.md can be written.
	 */
	private File file(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void aReindexCrawlsTheFoldersAndIndexesWhatItsParsersRead() throws Exception {
		File page = file("page.html", "<html><head><title>Page</title></head><body>Folder page</body></html>");
		File latin = new File(folder.getRoot(), "latin.html");
		// Stored as ISO-8859-1 bytes matching its meta tag, so the accented letters come back
		// intact only if that charset is honoured.
		Files.write(latin.toPath(), ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">"
				+ "<title>Cr\u00e8me br\u00fbl\u00e9e</title></head><body>Cr\u00e8me br\u00fbl\u00e9e</body></html>")
				.getBytes(StandardCharsets.ISO_8859_1));
		File nested = file("sub/deeper/notes.md", "Nested notes");
		File text = file("plain.txt", "Plain text");
		File empty = file("empty.csv", "");
		Collection c = new Collection(41, Constants.FILESYSTEM, 100, "folder", "en", new HashSet(Arrays.asList(
				folder.getRoot().getPath(), new File(folder.getRoot(), "missing").getPath())));
		// Files under sub are indexed with this URL instead of their path.
		c.getMappedUrls().put(new File(folder.getRoot(), "sub").getPath(), "http://intranet/notes");
		c.save();
		CollectionManager.getInstance().reindex(41);

		// The uid is the lower-cased path, while getDocumentUid accepts the path as written.
		assertEquals(page.getPath().toLowerCase(), c.getDocumentUid(page.getPath()));
		Map doc = c.getDocumentStatus(page.getPath().toLowerCase());
		assertEquals("Page", doc.get("title"));
		// The url field keeps the path's original case.
		assertEquals(page.getPath(), doc.get("url"));
		doc = c.getDocumentStatus(latin.getPath().toLowerCase());
		assertEquals("Cr\u00e8me br\u00fbl\u00e9e", doc.get("title"));
		assertEquals("Cr\u00e8me br\u00fbl\u00e9e", doc.get("content"));
		assertEquals("http://intranet/notes", c.getDocumentStatus(nested.getPath().toLowerCase()).get("url"));
		// the text parser stops on its hidden URL-encoding charset; a file without text is skipped
		assertEquals("", c.getDocumentUid(text.getPath()));
		// An empty file gets no document.
		assertEquals("", c.getDocumentUid(empty.getPath()));
	}

	/**
	 * The timeout turns a crawl that never ends into a failure.
	 */
	@Test(timeout = 60000)
	public void aReindexEndsWhenNoRootHoldsAnythingOrThereIsNoRoot() throws Exception {
		Collection c = new Collection(42, Constants.FILESYSTEM, 100, "nothing to crawl", "en", new HashSet(Arrays.asList(
				folder.newFolder("nothing").getPath(), new File(folder.getRoot(), "missing").getPath(),
				file("plain.txt", "not a folder").getPath())));
		c.save();
		CollectionManager.getInstance().reindex(42);
		// Counts documents straight from the collection's index through the node client: none may
		// exist.
		assertEquals(0, CollectionManager.getInstance().getNode().client().prepareCount(c.getFileName()).get()
				.getCount());

		new Collection(43, Constants.FILESYSTEM, 100, "no root", "en", new HashSet()).save();
		// A collection with no roots at all must refresh and return.
		CollectionManager.getInstance().refresh(43);
	}
}
