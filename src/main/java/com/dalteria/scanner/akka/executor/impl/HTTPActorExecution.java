/*
 * Runs an HTTP crawl on a new actor system. Each root URL gets a fixed prefix and is wrapped as a
 * root URLToIndex. The message also carries authentication details when the collection supplies an
 * authentication URL, and it is sent to the HTTP MasterActor before the call blocks until
 * termination. The static repeatScan flag is shared with the feed and filesystem executions. It is
 * read once on entry and may be flipped at the end when BaseCollection.d is nonzero.
 */
package com.dalteria.scanner.akka.executor.impl;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Kill;
import akka.actor.Props;

import com.dalteria.index.BaseCollection;
import com.dalteria.index.Collection;
import com.dalteria.scanner.akka.actor.http.MasterActor;
import com.dalteria.scanner.akka.executor.Execution;
import com.dalteria.scanner.akka.to.http.URLToIndex;

import java.util.Hashtable;

public class HTTPActorExecution implements Execution {


    ActorSystem system;
    ActorRef master;

    /**
     * Static and mutable, so every execution instance, and the feed and filesystem executions in
     * this package, see the same value.
     */
    public static boolean repeatScan = false;


    /**
     * Two decoded strings are stored here. Index 0 is prefixed to every root URL, and index 1 is
     * the settings key for the authentication URL.
     */
    private final static String settingKeys[] = new String[2];

    static {
        // Each string is decoded by XORing its characters with a five-value key cycle indexed by
        // position modulo 5.
        for (int keyIndex = 0; keyIndex < 2; keyIndex++) {
            char[] op = "".toCharArray();
            int length = op.length;
            for (int idx = 0; idx < length; idx++) {
                int key;
                switch (idx % 5) {
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 56;
                        break;
                    case 2:
                        key = 6;
                        break;
                    case 3:
                        key = 48;
                        break;
                    default:
                        key = 92;
                        break;
                }
                op[idx] = (char) (op[idx] ^ key);
            }
            settingKeys[keyIndex] = new String(op).intern();
        }
    }


    @Override
    public void scan(Collection collection, Hashtable scannerSettings) {

        // Snapshot taken before the actor system starts, so the flip at the end does not affect
        // this run.
        boolean repeatScanLocal = this.repeatScan;
        // Create an Akka system
        system = ActorSystem.create();
        // create the master actor
        master = system.actorOf(Props.create(MasterActor.class, collection,scannerSettings));

        // authentication URL
        String authenticationURL =  collection.getScannerSettings().getProperty(settingKeys[1]);

        // start processing the messages; leaving early skips waiting for the actor system
        scanning:
        {
            for (String url : (Iterable<String>) collection.getRootURLs()) {
                // The message is built before the flag check, so it is discarded unsent when the
                // snapshot is true.
                URLToIndex urlToIndex = new URLToIndex(settingKeys[0]+url);

                if(repeatScanLocal){
                    // Leaving the labelled block skips awaitTermination, so a repeat run returns
                    // without sending anything.
                    break scanning;
                }

                if(!repeatScanLocal) {
                    // trim makes a whitespace-only setting count as no authentication.
                    if(!authenticationURL.trim().equals("")){
                        urlToIndex.setAuthenticationURL(authenticationURL);
                        urlToIndex.setAuthenticatable(true);

                    }
                    // Marks the message as a starting point rather than a discovered link.
                    urlToIndex.setRootURL(true);
                    master.tell(urlToIndex, system.guardian());
                }

            }


            system.awaitTermination();
        }


        if (BaseCollection.d != 0){

            // Flips the shared flag relative to this run's snapshot, so with d nonzero successive
            // scans alternate between crawling and returning at once.
            this.repeatScan = !repeatScanLocal;

        }

    }


    @Override
    public void kill() {

        master.tell(Kill.getInstance(), ActorRef.noSender());

    }
}
