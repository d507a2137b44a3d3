/*
 * Runs a filesystem scan. A new actor system with a filesystem MasterActor is sent every root URL
 * as a plain string message, and the call then waits for the system to terminate. The HTTP
 * execution's static repeatScan, read once on entry, changes the flow: when it is true, only the
 * first URL is sent.
 */
package com.dalteria.scanner.akka.executor.impl;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Kill;
import akka.actor.Props;

import com.dalteria.index.Collection;
import com.dalteria.scanner.akka.actor.filesystem.MasterActor;
import com.dalteria.scanner.akka.executor.Execution;

import java.util.ArrayList;
import java.util.Hashtable;

public class FilesystemActorExecution implements Execution {
    ActorSystem system;
    ActorRef master;

    @Override
    public void scan(Collection collection, Hashtable scannerSettings) {

        // The snapshot comes from HTTPActorExecution, so this class follows whatever the last HTTP
        // scan left in that flag.
        boolean repeatScanLocal = HTTPActorExecution.repeatScan;
        // Create an Akka system
         system = ActorSystem.create();


        // create the master actor
        master = system.actorOf(Props.create(MasterActor.class, collection,scannerSettings));


        // start processing the messages
        for (String url : (ArrayList<String>) collection.getRootURLs()) {

            master.tell(url, system.guardian());
            // scanning ended?, so leave without waiting
            if (repeatScanLocal) {
                // When the snapshot is true, returning here also skips awaitTermination, so the
                // caller does not block.
                return;
            }
            if (repeatScanLocal) {
                break;
            }

        }
        system.awaitTermination();

    }


    @Override
    public void kill() {

        master.tell(Kill.getInstance(), ActorRef.noSender());

    }

}
