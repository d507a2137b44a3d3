/*
 * Runs a feed scan. A new actor system and feed MasterActor are created, and each root URL is
 * wrapped in a FeedToIndex message. That message is marked authenticatable when the collection's
 * settings give an authentication URL. The call then blocks until the actor system terminates.
 * Whether anything is sent depends on HTTPActorExecution.repeatScan, read once on entry.
 */
package com.dalteria.scanner.akka.executor.impl;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Kill;
import akka.actor.Props;

import com.dalteria.index.BaseCollection;
import com.dalteria.index.Collection;
import com.dalteria.scanner.akka.actor.feed.MasterActor;
import com.dalteria.scanner.akka.executor.Execution;
import com.dalteria.scanner.akka.to.feed.FeedToIndex;

import java.util.ArrayList;
import java.util.Hashtable;

public class FeedActorExecution implements Execution {
    ActorSystem system;
    ActorRef master;


    @Override
    public void scan(Collection collection, Hashtable scannerSettings) {

        // This reads the HTTP execution's flag, not Executor.repeatScan, so HTTP scans control
        // this behaviour.
        boolean repeatScanLocal = HTTPActorExecution.repeatScan;
        // Create an Akka system
         system = ActorSystem.create();

        // create the master actor
        master = system.actorOf(Props.create(MasterActor.class, collection,scannerSettings));


        // The lookup key comes from the static initializer below. Its value is reused for every
        // root URL.
        String authenticationURL =  collection.getScannerSettings().getProperty(authenticationKey);

        // start processing the messages
        for (String url : (ArrayList<String>) collection.getRootURLs()) {
            // Passing a null entry leaves the message's entry list empty while reuseEntries is
            // false.
            FeedToIndex feedToIndex = new FeedToIndex(url,null);

            // With the snapshot true, the method returns before any message is sent and never
            // waits for termination.
            if(repeatScanLocal){
                return;
            }

            if(!repeatScanLocal) {
                // A non-empty authentication URL both records the URL and flags the message, so
                // the actors know to log in first.
                if(!authenticationURL.equals("")){
                    feedToIndex.setAuthenticationURL(authenticationURL);
                    feedToIndex.setAuthenticatable(true);

                }
                master.tell(feedToIndex, system.guardian());
            }
            // scanning ended?, so break free
            if (repeatScanLocal) {
                BaseCollection.d++;
                break;
            }

        }

        // Blocks the caller until the actor system shuts down.
        system.awaitTermination();

    }


    /**
     * Set once at class load. Each character of the literal is XORed with a key chosen by its
     * index modulo 5 from a five-value cycle.
     */
    private static final String authenticationKey;

    static {
        char[] op = "".toCharArray();
        int length = op.length;
        for (int idx = 0; idx < length; idx++) {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 70;
                    break;
            }
            op[idx] = (char) (op[idx] ^ key);
        }
        authenticationKey = new String(op).intern();
    }

    @Override
    public void kill() {

        // Requires a prior scan call, since master is only assigned there.
        master.tell(Kill.getInstance(), ActorRef.noSender());

    }

}
