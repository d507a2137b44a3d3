/*
 * Runs the indexing work for whoever sends it a message. Each FileToIndex is handed to the
 * FileSystemIndexer and answered with an IndexedMessage carrying that path. COMMIT_MESSAGE
 * triggers a commit, which is answered with COMMITTED_MESSAGE.
 */
package com.dalteria.scanner.akka.actor.filesystem;

import akka.actor.UntypedActor;

import com.dalteria.scanner.akka.business.filesystem.FileSystemIndexer;
import com.dalteria.scanner.akka.to.filesystem.FileToIndex;
import com.dalteria.scanner.akka.to.filesystem.IndexedMessage;

public class IndexerActor extends UntypedActor {

	
	/**
	 * Both markers are plain objects compared by identity (==), so only these exact instances are
	 * recognised.
	 */
	public static final Object COMMIT_MESSAGE = new Object();
	
	public static final Object COMMITTED_MESSAGE = new Object();
	
	
	FileSystemIndexer fileSystemIndexer;
	
	public IndexerActor(FileSystemIndexer fileSystemIndexer) {
		super();
		this.fileSystemIndexer = fileSystemIndexer;
	}

	@Override
	public void onReceive(Object message) throws Exception {
		if(message instanceof FileToIndex) {
			FileToIndex fileToIndex = (FileToIndex)message;
			fileSystemIndexer.index(fileToIndex);
			getSender().tell(new IndexedMessage(fileToIndex.getPath()), getSelf());
		}else if (message == COMMIT_MESSAGE) {
			fileSystemIndexer.commit();
			getSender().tell(COMMITTED_MESSAGE, getSelf());
		}else {
			unhandled(message);
		}
	}

}
