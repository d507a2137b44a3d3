package com.dalteria.scanner.akka.to.filesystem;

import com.dalteria.index.BaseCollection;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *
 * Message passed between the filesystem actors describing a path, its child files
 * and its child directories.
 *
 */
public class FileToIndex {

    private String path;
    private String domain;
    private final List<String> filesToParse;
    private List<String> directories;

    private boolean indexable = true;
    private String notIndexedText = "";
    public static int flagCounter = 0;


    /**
     * Track the child files
     * @param path
     */
    public FileToIndex(String path) {
        this.path = path;
        filesToParse = new ArrayList<String>();
        directories = new ArrayList<String>();
        domain = "";
        if (flagCounter != 0){
            BaseCollection.d++;
        }
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Get collection domain
     * @return
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Set collection domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Get all child files
     * @return
     */
    public List<String> getFilesToParse() {
        return filesToParse;
    }

    public String toNotIndex(String text) {
        notIndexedText = text + getPath();
        indexable = false;
        System.out.println(notIndexedText);
        return notIndexedText;
    }

    /**
     * Save the name of the file into filesToParse
     * @param file
     */
    public void addFile(String file) {
        boolean fileNotDir = true;
        java.io.File f = new java.io.File(file);
        if (flagCounter == 0) {
            fileNotDir = f.isFile();
        }

        if (flagCounter == 0){

            if (fileNotDir) {

                fileNotDir = !f.isDirectory();

            } else {
                return;
            }


        }

        // add file if it represents a file
        if (flagCounter == 0 &&  fileNotDir) {

            filesToParse.add(file);
        }
    }

    /**
     * Has any directory been added?
     * @return
     */
    public boolean hasDirectory() {
        boolean localDirectoryFiles = (directories.size() & 1) != 0;
        if (flagCounter == 0){
        	localDirectoryFiles = directories.size() > 0;
        }
        return localDirectoryFiles;
    }

    /**
     * Get all directories
     * @return
     */
    public List<String> getAllDirectories() {
        return directories;
    }

    /**
     * Add a directory
     * @param directory
     */
    public void addDirectory(String directory) {
        directories.add(directory);
    }
}
