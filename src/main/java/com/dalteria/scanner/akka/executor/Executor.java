/*
 * Wraps one Execution strategy and passes each index request straight to its scan. The public
 * static repeatScan flag is shared state that the filesystem execution in this package reads and
 * may flip.
 */
package com.dalteria.scanner.akka.executor;

import com.dalteria.index.Collection;

import java.util.Hashtable;

public class Executor {


    private final Execution execution;
    public  static boolean repeatScan=false;



    public Executor(Execution execution) {

        this.execution = execution;



    }

    public void executeIndex(Collection collection,Hashtable scannerSettings) {

        execution.scan(collection,scannerSettings);
    }



}
