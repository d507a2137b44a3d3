package com.dalteria.scanner.akka;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.util.Constants;

public class FilesystemCrawlTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void aReindexCrawlsTheFoldersAndIndexesWhatItsParsersRead() throws Exception {
		File page = file("page.html", "<html><head><title>Page</title></head><body>Folder page</body></html>");
		File nested = file("sub/deeper/notes.md", "Nested notes");
		File text = file("plain.txt", "Plain text");
		File empty = file("empty.csv", "");
		Collection c = new Collection(41, Constants.FILESYSTEM, 100, "folder", "en",
				new HashSet(Collections.singleton(folder.getRoot().getPath())));
		c.save();
		CollectionManager.getInstance().reindex(41);

		assertEquals(page.getPath().toLowerCase(), c.getDocumentUid(page.getPath()));
		assertEquals("Page", c.getDocumentStatus(page.getPath().toLowerCase()).get("title"));
		assertEquals(nested.getPath().toLowerCase(), c.getDocumentUid(nested.getPath()));
		// the text parser stops on its hidden URL-encoding charset; a file without text is skipped
		assertEquals("", c.getDocumentUid(text.getPath()));
		assertEquals("", c.getDocumentUid(empty.getPath()));
	}

	@Test(timeout = 60000)
	public void aReindexOfAnEmptyFolderEnds() throws Exception {
		Collection c = new Collection(42, Constants.FILESYSTEM, 100, "empty folder", "en",
				new HashSet(Collections.singleton(folder.newFolder("nothing").getPath())));
		c.save();
		CollectionManager.getInstance().reindex(42);
		assertEquals(0, CollectionManager.getInstance().getNode().client().prepareCount(c.getFileName()).get()
				.getCount());
	}
}
