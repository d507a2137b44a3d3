/*
 * The contract for a collection scan: scan runs it with the given settings table, and kill stops
 * it.
 */
package com.dalteria.scanner.akka.executor;

import com.dalteria.index.Collection;

import java.util.Hashtable;

/**
 * One way of scanning a collection (web, file system, feeds).
 */
public interface Execution {

    void scan(Collection collection, Hashtable scannerSettings);

    void kill();
}
