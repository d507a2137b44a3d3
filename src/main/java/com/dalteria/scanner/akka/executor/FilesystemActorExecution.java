/*
 * Runs a filesystem scan on a new Akka actor system. A MasterActor built from the collection and
 * settings is sent each root URL as a message, and the call then blocks until the system
 * terminates. The shared Executor.repeatScan flag, read once on entry, decides whether that wait
 * happens. BaseCollection.d decides whether the flag is flipped afterwards.
 */
package com.dalteria.scanner.akka.executor;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Kill;
import akka.actor.Props;

import com.dalteria.index.BaseCollection;
import com.dalteria.index.Collection;
import com.dalteria.scanner.akka.actor.filesystem.MasterActor;

import java.util.Hashtable;

public class FilesystemActorExecution implements Execution {
    ActorSystem system;
    ActorRef master;

    @Override
    public void scan(Collection collection, Hashtable scannerSettings) {

        // Read once, so the flag can be flipped at the end without changing how this run behaves.
        boolean repeatScanLocal = Executor.repeatScan;
        // Create an Akka system
         system = ActorSystem.create();


        // create the master actor
        master = system.actorOf(Props.create(MasterActor.class, collection,scannerSettings));


        // start processing the messages; leaving early skips waiting for the actor system
        scanning:
        {
            for (String url : (Iterable<String>) collection.getRootURLs()) {

                master.tell(url, system.guardian());
                // scanning ended?, so break free
                if (repeatScanLocal) {
                    // With the snapshot true, only the first root URL is sent and awaitTermination
                    // is skipped.
                    break scanning;
                }

            }
            system.awaitTermination();
        }
        // A nonzero d flips the shared flag relative to this run's snapshot, so consecutive scans
        // alternate between waiting and not waiting.
        if (BaseCollection.d != 0){

            Executor.repeatScan = !repeatScanLocal;

        }
    }


    @Override
    public void kill() {

        master.tell(Kill.getInstance(), ActorRef.noSender());

    }

}
