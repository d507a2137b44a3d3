/*
 * A message naming a handled URL, kept in the path field, and whether it was indexed. Both fields
 * are public and mutable.
 */
package com.dalteria.scanner.akka.to.http;

/**
 * Tells the master that a page has been handled, and whether it reached the index.
 */
public class IndexedMessage {

    public String path;
    public boolean indexed;

    public IndexedMessage(String url, boolean indexed) {
        this.path = url;
        this.indexed = indexed;
    }
}
