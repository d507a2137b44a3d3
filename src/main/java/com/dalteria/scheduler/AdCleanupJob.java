/*
 * A Quartz job that, each time its trigger fires, asks the shared SBApiManager to remove expired
 * advertisements; it ignores the job context.
 */
package com.dalteria.scheduler;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import com.dalteria.ads.adverts.SBApiManager;

/**
 * Daily job: removes the advertisements whose expiry date has passed.
 */
public class AdCleanupJob implements Job {

	public void execute(final JobExecutionContext context) throws JobExecutionException {
		SBApiManager.getInstance().removeExpiredAdvertisements();
	}
}
