/*
 * Lists one directory per String message and reports each result back to the sender. Each
 * subdirectory is sent as a String and each file to parse as a new FileToIndex. The folder's own
 * listing result is sent last, which the sender treats as the sign that this folder is finished.
 */
package com.dalteria.scanner.akka.actor.filesystem;

import akka.actor.UntypedActor;

import com.dalteria.scanner.akka.business.filesystem.FileParserRetriever;
import com.dalteria.scanner.akka.to.filesystem.FileToIndex;
import com.dalteria.util.RootURL;

import java.util.List;

public class ScannerPathActor extends UntypedActor {

	FileParserRetriever fileParserRetriever;

	public ScannerPathActor(FileParserRetriever fileParserRetriever) {
		super();
		this.fileParserRetriever = fileParserRetriever;
	}

	@Override
	public void onReceive(Object message) throws Exception {
		if(message instanceof String) {
			FileToIndex fileToIndex = fileParserRetriever.fetchAllFilesToIndex((String)message);
			if(fileToIndex.hasDirectory()) {
				List<String> directories = fileToIndex.getAllDirectories();
				for(String dir: directories) {
					getSender().tell(dir, getSelf());
				}
			}
			List<String> filesToIndex = fileToIndex.getFilesToParse();
			for (String file : filesToIndex) {
				FileToIndex toIndex=new FileToIndex(file);

				// The mapping is looked up with the listed folder's path, not each file's, so
				// every file in one folder gets the same domain.
				String domain=RootURL.getDomainMapping(fileParserRetriever.getCollection().getMappedUrls(), fileToIndex.getPath());
				if(domain!=null && !domain.equals(""))
					toIndex.setDomain(domain);

				getSender().tell(toIndex, getSelf());
			}
			// the folder itself, once listed
			getSender().tell(fileToIndex, getSelf());
		}else {
			unhandled(message);
		}
	}

}
