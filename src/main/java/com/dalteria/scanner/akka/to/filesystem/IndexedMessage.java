/*
 * A message carrying the path of one indexed file, in a public mutable field.
 */
package com.dalteria.scanner.akka.to.filesystem;

/**
 * Tells the master that a file has been indexed.
 */
public class IndexedMessage {

    public String path;

    public IndexedMessage(String path) {
        this.path = path;
    }
}
