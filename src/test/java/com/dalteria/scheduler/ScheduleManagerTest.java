/*
 * Tests ScheduleManager against the Quartz scheduler the application runs. One test waits for a
 * one-shot job to fire and expects its trigger to end in ERROR. The other expects that replacing a
 * collection's schedules deletes its existing job.
 */
package com.dalteria.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.util.Constants;

public class ScheduleManagerTest {

	/**
	 * Quartz's factory hands back an already built scheduler of the same name, so after
	 * CollectionManager.getInstance this is expected to be the application's scheduler.
	 */
	private static Scheduler scheduler() throws Exception {
		CollectionManager.getInstance();
		return new StdSchedulerFactory().getScheduler();
	}

	@Test
	public void theStartResumesTheSchedulerAndAOneShotScheduleFires() throws Exception {
		Scheduler scheduler = scheduler();
		assertTrue(scheduler.isStarted());
		assertFalse(scheduler.isInStandbyMode());
		new Collection(31, Constants.FILESYSTEM, 100, "scheduled", "en", new HashSet()).save();
		ScheduleManager.getInstance().scheduleJob(31, ClearJob.class, new Date(System.currentTimeMillis() + 200), "");
		// The trigger is looked up by job class name in group "31", the collection id.
		TriggerKey key = TriggerKey.triggerKey(ClearJob.class.getName(), "31");
		assertTrue(scheduler.getTrigger(key) instanceof SimpleTrigger);
		// The job is due 200 ms after scheduling; this polls every 100 ms for at most 5 s while
		// the trigger is still NORMAL.
		for (int i = 0; i < 50 && scheduler.getTriggerState(key) == Trigger.TriggerState.NORMAL; i++) {
			Thread.sleep(100);
		}
		// it fired: Quartz could not hand the job its data, whose key is the empty hidden value
		assertEquals(Trigger.TriggerState.ERROR, scheduler.getTriggerState(key));
	}

	@Test
	public void settingSchedulesRemovesTheCollectionsJobsAndSkipsUnscheduledOnes() throws Exception {
		Scheduler scheduler = scheduler();
		ScheduleManager sm = ScheduleManager.getInstance();
		sm.scheduleJob(32, IndexJob.class, new Date(System.currentTimeMillis() + 60000), "");
		assertTrue(scheduler.checkExists(JobKey.jobKey(IndexJob.class.getName(), "32")));
		Hashtable schedules = new Hashtable();
		// An index entry with empty fields must make no job, and the IndexJob scheduled above must
		// be gone.
		schedules.put("index", new Schedule("", "", ""));
		sm.setSchedules(32, schedules);
		assertFalse(scheduler.checkExists(JobKey.jobKey(IndexJob.class.getName(), "32")));
	}
}
