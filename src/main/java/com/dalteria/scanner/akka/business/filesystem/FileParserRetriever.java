/*
 * Lists one folder level of a file-system collection into a FileToIndex. Sub-folders are recorded
 * apart from files, and the method does not descend into them.
 */
package com.dalteria.scanner.akka.business.filesystem;

import java.io.File;

import com.dalteria.index.Collection;
import com.dalteria.scanner.akka.to.filesystem.FileToIndex;

/**
 * Lists the files and sub-folders of one folder of a file-system collection.
 */
public class FileParserRetriever {

    private final Collection collection;

    public FileParserRetriever(Collection collection) {
        this.collection = collection;
    }

    public FileToIndex fetchAllFilesToIndex(String dir) {
        FileToIndex fileToIndex = new FileToIndex(dir);
        File[] children = new File(dir).listFiles();
        // listFiles returns null when the path is not a readable folder. The result is then an
        // empty FileToIndex for that path.
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    fileToIndex.addDirectory(child.getPath());
                } else {
                    fileToIndex.addFile(child.getPath());
                }
            }
        }
        return fileToIndex;
    }

    public Collection getCollection() {
        return collection;
    }
}
