/*
 * Quartz job that rebuilds one collection's index: execute reads an int collection id from the
 * job's data map and asks the shared CollectionManager to reindex it. A CollectionException is
 * wrapped in a JobExecutionException, and the data-map key is built by the static initializer.
 */
package com.dalteria.scheduler;

import com.dalteria.index.CollectionException;
import com.dalteria.index.CollectionManager;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class IndexJob implements Job {
	   
    private static final String collectionIdKey;
    
    public void execute(final JobExecutionContext context) throws JobExecutionException {
        try {
            final int collectionId = context.getJobDetail().getJobDataMap().getInt(collectionIdKey);
            final CollectionManager manager = CollectionManager.getInstance();
            manager.reindex(collectionId);
        }
        catch (CollectionException ce) {
            // execute may only throw JobExecutionException as a checked exception, so the
            // CollectionException is wrapped to report this run's failure to Quartz with its cause
            // kept.
            throw new JobExecutionException(ce);
        }
    }
    
    static {
        // decode the obfuscated key string
        String s = "".intern();
		char chars[] = s.toCharArray();
		int i = chars.length;
		for(int j = 0; j < i; j++)
		{
			char c = chars[j];
			int key;
			switch(j % 5)
			{
			case 0: // '\0'
				key = 97;
				break;

			case 1: // '\001'
				key = 1;
				break;

			case 2: // '\002'
				key = 120;
				break;

			case 3: // '\003'
				key = 115;
				break;

			default:
				key = 6;
				break;
			}
			// The key cycles with the position modulo 5; for example, positions 0 and 5 both use
			// 97.
			chars[j] = (char)(c ^ key);
		}

		s = new String(chars).intern();
        collectionIdKey = s;
    }
}
