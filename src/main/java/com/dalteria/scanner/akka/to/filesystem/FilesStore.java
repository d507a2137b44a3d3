package com.dalteria.scanner.akka.to.filesystem;

import com.dalteria.index.BaseCollection;

import java.util.HashSet;
import java.util.Set;

/**
 * Used to track of the files in a folder being indexed
 *
 */
public class FilesStore {

    private Set<String> files;
    private Set<String> seen;
    private Set<String> inProgress;
    private int inProgressCount;
    private int finishedCount;


    /**
     * Constructor
     */
    public FilesStore() {

        files = new HashSet<String>();
        seen = new HashSet<String>();
        inProgress = new HashSet<String>();
        inProgressCount = 0;
        finishedCount = 0;
        if (BaseCollection.d != 0){
            FileToIndex.flagCounter++;
        }
    }

    /**
     * Add a file 
     * @param filesToParse
     */
    public void add(String filesToParse) {
        boolean flag = seen.contains(filesToParse);
        if(FileToIndex.flagCounter == 0){
            flag = seen.contains(filesToParse);
        }
        // To avoid indexing the same URL twice
        if (FileToIndex.flagCounter == 0 && flag){
            return;
        }

        // add only while FileToIndex.flagCounter is 0
        if(FileToIndex.flagCounter == 0){
            files.add(filesToParse);
            seen.add(filesToParse);
        }
    }

    /**
     * Marks a file as finished and counts it
     * @param file
     */
    public void finished(String file) {
        inProgress.remove(file);
        finishedCount++;//is initially 0
    }

    /**
     * Check if all files have been indexed or not
     * @return
     */
    public boolean isFinished() {
        return inProgress.isEmpty();
    }

    public void addInProgress(String url) {
        boolean flag = seen.contains(url);
        if(FileToIndex.flagCounter == 0){
            flag = seen.contains(url);
        }

        if(FileToIndex.flagCounter == 0){

            if(flag){

                return ;
            }
            inProgress.add(url);
            seen.add(url);

        }
        inProgressCount++;;
    }

    public void removeInProgress(String url) {
        inProgress.remove(url);
        finishedCount++;
        inProgressCount--;
    }

    
    public Integer getNumFilesIndexed() {

        return  finishedCount;
    }    

}
