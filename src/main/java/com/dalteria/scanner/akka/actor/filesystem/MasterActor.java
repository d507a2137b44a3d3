/*
 * Coordinates a filesystem scan through two children created on the configured dispatchers: a
 * path-scanning actor and an indexing actor. Directories go to the scanner and files go to the
 * indexer. Outstanding roots, unlisted folders and in-progress files are counted, and once all
 * three are done the indexer is asked to commit. The acknowledgement shuts down the actor system.
 */
package com.dalteria.scanner.akka.actor.filesystem;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.dalteria.index.Collection;
import com.dalteria.scanner.akka.business.filesystem.FileParserRetriever;
import com.dalteria.scanner.akka.business.filesystem.FileSystemIndexer;
import com.dalteria.scanner.akka.to.filesystem.FileToIndex;
import com.dalteria.scanner.akka.to.filesystem.FilesStore;
import com.dalteria.scanner.akka.to.filesystem.IndexedMessage;
import com.dalteria.util.RootURL;

import java.io.File;
import java.util.Hashtable;

public class MasterActor extends UntypedActor {

	private final ActorRef scanPathActor;
	private final ActorRef indexerActor;

	private final FilesStore filesStore = new FilesStore();	
	/**
	 * Goes up when a directory is sent to the scanner, and down when the scanner returns that
	 * folder's own FileToIndex after listing it.
	 */
	private int foldersToList = 0;
	/**
	 * Starts at the number of root URLs; each String from a sender other than the scanner counts
	 * as one root.
	 */
	private int rootsToReceive;
	private Collection collection;

	private static final String DISPATCHER_INDEX = decode("");
	private static final String DISPATCHER_SCAN = decode("");

	// Decodes an XOR-encoded dispatcher name
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 2;
					break;
				case 1:
					key = 68;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 85;
					break;
				default:
					key = 57;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public MasterActor(Collection collection, Hashtable scannerSettings) {

		super();
		
		Props scanpath = Props.create(ScannerPathActor.class, new FileParserRetriever(collection)).withDispatcher(DISPATCHER_SCAN);

		scanPathActor = getContext().actorOf(scanpath);
		
		Props indexer = Props.create(IndexerActor.class, new FileSystemIndexer(collection,scannerSettings)).withDispatcher(DISPATCHER_INDEX);
		indexerActor = getContext().actorOf(indexer);

		this.collection = collection;
		rootsToReceive = collection.getRootURLs().size();
		// With no roots at all, the commit is requested straight from the constructor.
		commitIfDone();
	}

	/** Commits once every root has been received, every folder listed and every file indexed. */
	private void commitIfDone() {
		if (rootsToReceive == 0 && foldersToList == 0 && filesStore.isFinished()) {
			getIndexer().tell(IndexerActor.COMMIT_MESSAGE, getSelf());
		}
	}

	@Override
	public void onReceive(Object message) throws Exception {

		if(message instanceof String) {
			File f = new File((String)message);
			if(f.isDirectory()) {
				// Counted before the listing is requested, so commitIfDone cannot fire while that
				// listing is pending.
				foldersToList++;
				getScanPath().tell((String)message, getSelf());
			}
			// Strings from the scanner are subdirectories; only Strings from any other sender are
			// roots. A root that is not a directory is counted down without being scanned.
			if(!getSender().equals(getScanPath())) {
				// a root of the collection
				rootsToReceive--;
				commitIfDone();
			}
		}
		else if(message instanceof FileToIndex && new File(((FileToIndex)message).getPath()).isDirectory()) {
			// a folder has been listed
			foldersToList--;
			// This branch is tested before the plain FileToIndex branch because a directory path
			// here means the folder's listing is finished, not a file to index.
			commitIfDone();
		}
		else if(message instanceof FileToIndex) {
			FileToIndex fileToIndex = (FileToIndex)message;

			// The domain is replaced only when the mapping is non-null and non-empty; otherwise
			// the FileToIndex keeps the domain it arrived with.
			String domain=RootURL.getDomainMapping(collection.getMappedUrls(), fileToIndex.getPath());
			if(domain!=null && !domain.equals(""))
				fileToIndex.setDomain(domain);

			// The path stays in progress until the indexer's IndexedMessage for the same path
			// removes it.
			filesStore.addInProgress(fileToIndex.getPath());
			getIndexer().tell(fileToIndex, getSelf());
			commitIfDone();

		}
		else if (message instanceof IndexedMessage) {
			IndexedMessage indexedMessage = (IndexedMessage)message;
			filesStore.removeInProgress(indexedMessage.path);
			commitIfDone();
		}
		else if(message == IndexerActor.COMMITTED_MESSAGE) {
			getContext().system().shutdown();
		}
	}

	protected ActorRef getScanPath() {
		return scanPathActor;
	}

	protected ActorRef getIndexer() {
		return indexerActor;
	}

}
