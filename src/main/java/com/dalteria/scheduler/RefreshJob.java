/*
 * Quartz job that refreshes one collection: execute reads an int collection id from the job's data
 * map and calls refresh on the shared CollectionManager. Both checked failures, an IOException
 * from refresh and a CollectionException, leave execute as a JobExecutionException that carries
 * the cause. The static initializer builds the data-map key before execute can read it.
 */
package com.dalteria.scheduler;

import com.dalteria.index.CollectionException;
import com.dalteria.index.CollectionManager;

import java.io.IOException;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class RefreshJob implements Job
{
    private static final String collectionIdKey;
    
    public void execute(final JobExecutionContext context) throws JobExecutionException {
        try {
            final int collectionId = context.getJobDetail().getJobDataMap().getInt(collectionIdKey);
            final CollectionManager manager = CollectionManager.getInstance();
            try {
                manager.refresh(collectionId);
            }
            catch (IOException ex) {
                // The inner catch handles an IOException from refresh alone; wrapping it keeps the
                // original cause for the scheduler.
                throw new JobExecutionException(ex);
            }
        }
        catch (CollectionException ce) {
            // A CollectionException thrown by the lookup or by refresh lands here and is wrapped
            // the same way.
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
				key = 71;
				break;

			case 1: // '\001'
				key = 125;
				break;

			case 2: // '\002'
				key = 111;
				break;

			case 3: // '\003'
				key = 100;
				break;

			default:
				key = 35;
				break;
			}
			// Each char is XORed with one of five keys picked by its position modulo 5, so
			// position 7 uses 111.
			chars[j] = (char)(c ^ key);
		}

		s = new String(chars).intern();
        collectionIdKey = s;
    }
    
}
