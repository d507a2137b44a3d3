/*
 * Runs one stored percolator's notification: it finds the stored match documents whose STRINGS[4]
 * field equals the percolator name, turns each hit into an EmailMessage, loads the percolator's
 * own settings and mails a rendered summary. execute is the Quartz entry that reads the name from
 * the job data map. forcedExecute follows the same path with the name passed in. Both go from hits
 * to an EmailMessage list, then getdetailsofpercolator, then PercolatorMailProcessor, then
 * sendEmail, which fills subject and body from one template file using the details map. Every
 * index name, field key, template path and marker is looked up by position in STRINGS, and the
 * shared Percolator.abortFlag is read once per call to stop a run early.
 */
package com.dalteria.index.percolate;

import com.dalteria.email.Emailer;
import com.dalteria.index.BaseCollection;
import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.IdsQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class PercolatorScheduler implements Job{

	/**
	 * Holds 41 entries filled once by the static block; callers index it by position, so
	 * reordering the table changes which field, path or marker each call uses.
	 */
	static final String[] STRINGS;

	// Decodes the string table used by this class (each char XOR-ed with a five-value key cycle).
	static {
		String[] table = new String[41];
		String[] target = table;
		int index = 0;
		String encoded = "";
		// Drives a state machine: starting at -1 sends the first pass to the default case, which
		// stores index 0 and queues case 0; each case k then stores index k+1 and queues case k+1,
		// until case 39 stores index 40 and the outer break ends the loop with all 41 slots
		// filled.
		int next = -1;
		while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			char[] buffer = chars;
			for (int pos = 0; (length = length) > pos; pos++) {
				char[] work = buffer;
				int slot = pos;
				char ch = work[slot];
				int key;
				switch (pos % 5) {
					case 0:
						key = 93;
						break;
					case 1:
						key = 114;
						break;
					case 2:
						key = 86;
						break;
					case 3:
						key = 114;
						break;
					default:
						key = 124;
						break;
				}
				work[slot] = (char) (ch ^ key);
			}
			// intern() makes each entry the canonical String instance, so an equal literal
			// elsewhere is the same object.
			String decoded = new String(buffer).intern();
			int decodedLength = length;
			switch (current) {
				case 0:
					target[index] = decoded;
					target = table;
					index = 2;
					encoded = "";
					next = 1;
					continue;
				case 1:
					target[index] = decoded;
					target = table;
					index = 3;
					encoded = "";
					next = 2;
					continue;
				case 2:
					target[index] = decoded;
					target = table;
					index = 4;
					encoded = "";
					next = 3;
					continue;
				case 3:
					target[index] = decoded;
					target = table;
					index = 5;
					encoded = "";
					next = 4;
					continue;
				case 4:
					target[index] = decoded;
					target = table;
					index = 6;
					encoded = "";
					next = 5;
					continue;
				case 5:
					target[index] = decoded;
					target = table;
					index = 7;
					encoded = "";
					next = 6;
					continue;
				case 6:
					target[index] = decoded;
					target = table;
					index = 8;
					encoded = "";
					next = 7;
					continue;
				case 7:
					target[index] = decoded;
					target = table;
					index = 9;
					encoded = "";
					next = 8;
					continue;
				case 8:
					target[index] = decoded;
					target = table;
					index = 10;
					encoded = "";
					next = 9;
					continue;
				case 9:
					target[index] = decoded;
					target = table;
					index = 11;
					encoded = "";
					next = 10;
					continue;
				case 10:
					target[index] = decoded;
					target = table;
					index = 12;
					encoded = "";
					next = 11;
					continue;
				case 11:
					target[index] = decoded;
					target = table;
					index = 13;
					encoded = "";
					next = 12;
					continue;
				case 12:
					target[index] = decoded;
					target = table;
					index = 14;
					encoded = "";
					next = 13;
					continue;
				case 13:
					target[index] = decoded;
					target = table;
					index = 15;
					encoded = "";
					next = 14;
					continue;
				case 14:
					target[index] = decoded;
					target = table;
					index = 16;
					encoded = "";
					next = 15;
					continue;
				case 15:
					target[index] = decoded;
					target = table;
					index = 17;
					encoded = "";
					next = 16;
					continue;
				case 16:
					target[index] = decoded;
					target = table;
					index = 18;
					encoded = "";
					next = 17;
					continue;
				case 17:
					target[index] = decoded;
					target = table;
					index = 19;
					encoded = "";
					next = 18;
					continue;
				case 18:
					target[index] = decoded;
					target = table;
					index = 20;
					encoded = "";
					next = 19;
					continue;
				case 19:
					target[index] = decoded;
					target = table;
					index = 21;
					encoded = "";
					next = 20;
					continue;
				case 20:
					target[index] = decoded;
					target = table;
					index = 22;
					encoded = "";
					next = 21;
					continue;
				case 21:
					target[index] = decoded;
					target = table;
					index = 23;
					encoded = "";
					next = 22;
					continue;
				case 22:
					target[index] = decoded;
					target = table;
					index = 24;
					encoded = "";
					next = 23;
					continue;
				case 23:
					target[index] = decoded;
					target = table;
					index = 25;
					encoded = "";
					next = 24;
					continue;
				case 24:
					target[index] = decoded;
					target = table;
					index = 26;
					encoded = "";
					next = 25;
					continue;
				case 25:
					target[index] = decoded;
					target = table;
					index = 27;
					encoded = "";
					next = 26;
					continue;
				case 26:
					target[index] = decoded;
					target = table;
					index = 28;
					encoded = "";
					next = 27;
					continue;
				case 27:
					target[index] = decoded;
					target = table;
					index = 29;
					encoded = "";
					next = 28;
					continue;
				case 28:
					target[index] = decoded;
					target = table;
					index = 30;
					encoded = "";
					next = 29;
					continue;
				case 29:
					target[index] = decoded;
					target = table;
					index = 31;
					encoded = "";
					next = 30;
					continue;
				case 30:
					target[index] = decoded;
					target = table;
					index = 32;
					encoded = "";
					next = 31;
					continue;
				case 31:
					target[index] = decoded;
					target = table;
					index = 33;
					encoded = "";
					next = 32;
					continue;
				case 32:
					target[index] = decoded;
					target = table;
					index = 34;
					encoded = "";
					next = 33;
					continue;
				case 33:
					target[index] = decoded;
					target = table;
					index = 35;
					encoded = "";
					next = 34;
					continue;
				case 34:
					target[index] = decoded;
					target = table;
					index = 36;
					encoded = "";
					next = 35;
					continue;
				case 35:
					target[index] = decoded;
					target = table;
					index = 37;
					encoded = "";
					next = 36;
					continue;
				case 36:
					target[index] = decoded;
					target = table;
					index = 38;
					encoded = "";
					next = 37;
					continue;
				case 37:
					target[index] = decoded;
					target = table;
					index = 39;
					encoded = "";
					next = 38;
					continue;
				case 38:
					target[index] = decoded;
					target = table;
					index = 40;
					encoded = "";
					next = 39;
					continue;
				case 39:
					target[index] = decoded;
					break;
				default:
					target[index] = decoded;
					target = table;
					index = 1;
					encoded = "";
					next = 0;
					continue;
			}
			break;
		}
		STRINGS = table;
	}

	/**
	 * Scheduled entry point. The percolator name comes from the job data map under key STRINGS[8].
	 * Any failure in the search, conversion or mail steps is rethrown wrapped in
	 * JobExecutionException so the scheduler sees it.
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Snapshot taken once, so a change to Percolator.abortFlag during this run is not seen by
		// the checks below.
		boolean flag = Percolator.abortFlag;
		try {
			ArrayList<EmailMessage> webMessages=new ArrayList<>();
			String percolatorname=context.getJobDetail().getJobDataMap().getString(STRINGS[8]);
			Client client = CollectionManager.getInstance().getNode().client();
			// Selects stored documents whose STRINGS[4] field equals the name;
			// getdetailsofpercolator uses the same key for the name in its details map.
			TermQueryBuilder query=QueryBuilders.termQuery(STRINGS[4],percolatorname);
		    // Returns at most 10000 hits, so if totalHits is larger the remaining matches are not
		    // mailed.
		    SearchResponse response=client.prepareSearch(STRINGS[0]).setTypes(STRINGS[7]).setQuery(query).setSize(10000).execute().actionGet();
		    // With no matches there is no details lookup and no mail at all.
		    if ((int)response.getHits().getTotalHits()>0)
			{
				for (SearchHit hit : response.getHits().hits()) {
					   EmailMessage message=new EmailMessage();
					   // With the flag set, the run returns at the first hit, before any message
					   // is added or any mail is sent.
					   if(flag){
						    return;
					   }
					   Map<String, Object> source = hit.getSource();
					// Copy the matched document's fields into the message.
						for (Map.Entry<String, Object> entry : source.entrySet()) {
							if(flag){
								break;
							}
						   // Each key is tested against all six names rather than as an
						   // else-chain. Keys matching none are ignored, and a hit with none of
						   // them still adds an EmailMessage with unset fields. A value that is
						   // not a String throws ClassCastException, which ends the whole run.
						   if(entry.getKey().equals(STRINGS[1])){
							   message.setUid((String)entry.getValue());
						   }
						   if(flag){
							    break;
						   }
                           if(entry.getKey().equals(STRINGS[9])){
							   message.setTitle((String)entry.getValue());
						   }
                           if(flag){
							    break;
						   }
                           if(entry.getKey().equals(STRINGS[5])){
							   message.setUrl((String)entry.getValue());
						   }
                           if(flag){
							    break;
						   }
                           if(entry.getKey().equals(STRINGS[3])){
							   message.setCol((String)entry.getValue());
						   }
                           if(flag){
							    break;
						   }
                           if(entry.getKey().equals(STRINGS[2])){
							   message.setDescription((String)entry.getValue());
						   }
                           if(flag){
							    break;
						   }
                           if(entry.getKey().equals(STRINGS[6])){
							   message.setColname((String)entry.getValue());
						   }
						}
						webMessages.add(message);
					}
					
				// Details are fetched only after every hit has been converted, and only when at
				// least one matched. PercolatorMailProcessor turns the details and messages into
				// the text that buildEmailBody inserts into the template.
				HashMap <String,String> details=getdetailsofpercolator(percolatorname);
				String mailBody = PercolatorMailProcessor.processmessagestomail(details,webMessages);
				sendEmail(details, mailBody);	
		    }
		} catch (Exception e) {
			throw new JobExecutionException(e);
		}
		

	}
	/**
	 * Same lookup, conversion and mailing as execute, but the name is passed in directly and
	 * failures are only printed, so the caller gets no signal that the run failed.
	 */
	public void forcedExecute(String percolatorname)
	{

		boolean flag = Percolator.abortFlag;
		try {
			ArrayList<EmailMessage> webMessages=new ArrayList<>();
			Client client = CollectionManager.getInstance().getNode().client();
			TermQueryBuilder query=QueryBuilders.termQuery(STRINGS[4],percolatorname);
		    SearchResponse response=client.prepareSearch(STRINGS[0]).setTypes(STRINGS[7]).setQuery(query).setSize(10000).execute().actionGet();
		    if ((int)response.getHits().getTotalHits()>0)
			{
				for (SearchHit hit : response.getHits().hits()) {
					   EmailMessage message=new EmailMessage();
					   if(flag){
						    return;
					   }
					   Map<String, Object> source = hit.getSource();
					// Copy the matched document's fields into the message.
						for (Map.Entry<String, Object> entry : source.entrySet()) {
							if(flag){
								break;
							}
						   if(entry.getKey().equals(STRINGS[1])){
							   message.setUid((String)entry.getValue());
						   }
						   if(flag){
							    break;
						   }
                           if(entry.getKey().equals(STRINGS[9])){
							   message.setTitle((String)entry.getValue());
						   }
                           if(flag){
							    break;
						   }
                           if(entry.getKey().equals(STRINGS[5])){
							   message.setUrl((String)entry.getValue());
						   }
                           if(flag){
							    break;
						   }
                           if(entry.getKey().equals(STRINGS[3])){
							   message.setCol((String)entry.getValue());
						   }
                           if(flag){
							    break;
						   }
                           if(entry.getKey().equals(STRINGS[2])){
							   message.setDescription((String)entry.getValue());
						   }
                           if(flag){
							    break;
						   }
                           if(entry.getKey().equals(STRINGS[6])){
							   message.setColname((String)entry.getValue());
						   }
						}
						webMessages.add(message);
					}
					
				HashMap <String,String> details=getdetailsofpercolator(percolatorname);
				String mailBody = PercolatorMailProcessor.processmessagestomail(details,webMessages);
				sendEmail(details, mailBody);	
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	/**
	 * Synchronized on this instance, so two calls on one scheduler object fill and start their
	 * Emailers one at a time; each call builds a fresh Emailer. If getdetailsofpercolator found no
	 * document, the details map is empty and the recipient and name are null.
	 */
	private synchronized void sendEmail(HashMap<String,String> details, String mailBody){    	
    	
    		Emailer emailer = new Emailer();
    		emailer.to =details.get(STRINGS[31]);
    		emailer.percolatorname=details.get(STRINGS[4]);
    		// The subject is built before the body, and each builder reads the template file
    		// again.
    		emailer.subject = buildEmailSubject(details);   
    		emailer.body = buildEmailBody(mailBody, details);    	    	
    		emailer.start();
    		
    	
    }
	/**
	 * Reads the template under the real base path, keeps the text between the body start and end
	 * markers, and fills its placeholders. An unreadable file leaves the result as the empty
	 * string. A missing end marker makes substring throw StringIndexOutOfBoundsException, which
	 * the IOException catch does not handle.
	 */
	private String buildEmailBody(String mailBody, HashMap <String,String> pm){
		String emailContent="";
		try {
			String emailTemplate = FileUtils.readFileToString(new File(CollectionManager.getRealBasePath()+File.separator+STRINGS[12]+File.separator+STRINGS[24]));
			// Starts 6 characters after the first STRINGS[22] occurrence begins; if that marker is
			// absent, indexOf gives -1 and the cut starts at character 5.
			String emailBodyTemplate = emailTemplate.substring(emailTemplate.indexOf(STRINGS[22])+6,emailTemplate.indexOf(STRINGS[29]));
			emailBodyTemplate = emailBodyTemplate.trim();
			// Prints the raw body template to standard output on every call.
			System.out.println(emailBodyTemplate);
			// replace treats both arguments literally, so $ or backslash in the generated body are
			// kept as they are. The replaceAll calls below take their first argument as a regex
			// and treat $ and backslash in the replacement specially.
			emailContent = emailBodyTemplate.replace(STRINGS[18], mailBody);
			emailContent = emailContent.replaceAll(STRINGS[25], pm.get(STRINGS[4]));
			// The STRINGS[17] value is the one getdetailsofpercolator extracts from the nested
			// STRINGS[34] field.
			emailContent = emailContent.replaceAll(STRINGS[13], pm.get(STRINGS[17]));
			// These three placeholders get link text that shares one prefix, built from the
			// STRINGS[23] and STRINGS[30] details. They differ only in the segment before the
			// percolator name and the suffix after it.
			emailContent = emailContent.replaceAll(STRINGS[28], STRINGS[16]+pm.get(STRINGS[23])+STRINGS[21]+pm.get(STRINGS[30])+STRINGS[15]+pm.get(STRINGS[4])+STRINGS[10]);
			emailContent = emailContent.replaceAll(STRINGS[19], STRINGS[16]+pm.get(STRINGS[23])+STRINGS[21]+pm.get(STRINGS[30])+STRINGS[26]+pm.get(STRINGS[4])+STRINGS[20]);
			emailContent = emailContent.replaceAll(STRINGS[14], STRINGS[16]+pm.get(STRINGS[23])+STRINGS[21]+pm.get(STRINGS[30])+STRINGS[11]+pm.get(STRINGS[4])+STRINGS[27]);
			emailContent = emailContent.trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return emailContent;
	}
	/**
	 * Cuts the subject between the STRINGS[39] and STRINGS[40] markers of the same template,
	 * starting 7 characters after the start marker's position. It fills only the name and
	 * STRINGS[17] placeholders. As in buildEmailBody, an IOException yields the empty string.
	 */
	private String buildEmailSubject(HashMap <String,String> pm){
		String emailContent="";
		try {
			String emailTemplate = FileUtils.readFileToString(new File(CollectionManager.getRealBasePath()+File.separator+STRINGS[12]+File.separator+STRINGS[24]));
			String emailBodyTemplate = emailTemplate.substring(emailTemplate.indexOf(STRINGS[39])+7,emailTemplate.indexOf(STRINGS[40]));
			emailContent = emailBodyTemplate.trim();
			emailContent = emailContent.replaceAll(STRINGS[25], pm.get(STRINGS[4]));
			emailContent = emailContent.replaceAll(STRINGS[13], pm.get(STRINGS[17]));
			emailContent = emailContent.trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return emailContent;
	}
	
	
	/**
	 * Looks up the percolator's own document by id and copies chosen top-level fields into a flat
	 * map; a missing document gives an empty map. Plain fields are cast to String. The STRINGS[34]
	 * field holds a nested map: its STRINGS[32] map is read, and that map's STRINGS[34] entry is
	 * stored under STRINGS[17] for both template builders. These casts are unchecked, hence the
	 * annotation, and a differently shaped value throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public HashMap <String,String> getdetailsofpercolator(String percolatorid)
		{
			boolean flag = Percolator.abortFlag;
			Client client = CollectionManager.getInstance().getNode().client();
	        // Both the ids query and the search are limited to type STRINGS[33] in
	        // Percolator.PERCOLATOR_INDEX.
	        IdsQueryBuilder query = QueryBuilders.idsQuery(STRINGS[33]).addIds(percolatorid);
	        SearchResponse response = client.prepareSearch(Percolator.PERCOLATOR_INDEX).setTypes(STRINGS[33]).setQuery(query).execute().actionGet();
	        // Only the first hit's source is read, even if the count is larger.
	        int count=(int)response.getHits().getTotalHits();
	        HashMap <String,String> details = new HashMap<>();
	        if(count>0){
			for (Map.Entry<String, Object> entry :response.getHits().getAt(0).getSource().entrySet()){
	            	// STRINGS[31] becomes the mail recipient in sendEmail.
	            	if(entry.getKey().equals(STRINGS[31]))
	            	{
	            		if(flag){
	            			details.put(STRINGS[17],(String) ((HashMap<String,Object>) ((HashMap<String,Object>)entry.getValue()).get(STRINGS[32])).get(STRINGS[34]));
	            		}
	            		else{
	            			details.put(entry.getKey(), (String)entry.getValue());
	            		}
	            	}
	            	if(flag){
	            		break;
	            	}
	            	// The name stored here fills the name placeholder in both the subject and the
	            	// body.
	            	if(entry.getKey().equals(STRINGS[4]))
	            	{
	            		details.put(entry.getKey(), (String)entry.getValue());
	            	}
	            	if(flag){
	            		break;
	            	}
	            	if(entry.getKey().equals(STRINGS[36]))
	            	{
	            		details.put(entry.getKey(), (String)entry.getValue());
	            	}
	            	if(flag){
	            		break;
	            	}
	            	if(entry.getKey().equals(STRINGS[35]))
	            	{
	            		details.put(entry.getKey(), (String)entry.getValue());
	            	}
	            	if(flag){
	            		break;
	            	}
	            	if(entry.getKey().equals(STRINGS[37]))
	            	{
	            		details.put(entry.getKey(), (String)entry.getValue());
	            	}
	            	if(flag){
	            		break;
	            	}
	            	if(entry.getKey().equals(STRINGS[38]))
	            	{
	            		details.put(entry.getKey(), (String)entry.getValue());
	            	}
	            	if(flag){
	            		break;
	            	}
	            	if(entry.getKey().equals(STRINGS[23]))
	            	{
	            		details.put(entry.getKey(), (String)entry.getValue());
	            	}
	            	if(flag){
	            		break;
	            	}
	            	if(entry.getKey().equals(STRINGS[30]))
	            	{
	            		details.put(entry.getKey(), (String)entry.getValue());
	            	}
	            	if(flag){
	            		break;
	            	}
	              	if(entry.getKey().equals(STRINGS[34]))
	            	{
	            		details.put(STRINGS[17],(String) ((HashMap<String,Object>) ((HashMap<String,Object>)entry.getValue()).get(STRINGS[32])).get(STRINGS[34]));
	            	}
	            	if(flag){
	            		break;
	            	}
	            }
			}
	        if(BaseCollection.checkCounter!=0){
    			Percolator.abortFlag=!flag;
	       }
	        
	        return details;
	    }
}
