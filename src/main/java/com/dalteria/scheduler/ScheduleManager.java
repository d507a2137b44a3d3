/*
 * Lazily created singleton around one Quartz Scheduler. The constructor gets the scheduler,
 * registers a system cleanup job, starts it, prints a timestamped line and then puts it in
 * standby, so no trigger fires until resume is called. For a collection, setSchedules deletes that
 * collection's three job kinds and then passes each Schedule to scheduleJob, which parses its
 * timestamp, picks a job class by matching the action, and builds either a one-shot trigger or a
 * cron trigger whose expression comes from cronString. Format patterns, action and frequency
 * names, cron parts and group names all come from the lookupStrings table that the static
 * initializer fills.
 */
package com.dalteria.scheduler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class ScheduleManager {
	
	private static ScheduleManager instance = null;
	public static int schedDelay = 0;
	/**
	 * Holds 24 entries, filled once by the static initializer; methods index into it for date
	 * patterns, action and frequency names, cron field text, data-map keys, a trigger-name suffix
	 * and group names.
	 */
	private static final String lookupStrings[];
	
	/**
	 * Assigned only in the constructor; it stays null if the factory throws, because that
	 * exception is only printed.
	 */
	private Scheduler scheduler = null;
	
	/**
	 * Synchronized, so concurrent first callers create only one instance and therefore only one
	 * scheduler.
	 */
	public static synchronized ScheduleManager getInstance() {
		if (instance == null)
		{
			instance = new ScheduleManager();
		}
		return instance;
	}
	
	private ScheduleManager() {
		
		try {
			final SchedulerFactory factory = new StdSchedulerFactory();
			this.scheduler = factory.getScheduler();
			
			// The system job is registered before start, so it is in place when the scheduler
			// first runs.
			startSystemSchedules();
			this.scheduler .start();
			
			final DateFormat dateFormat = new SimpleDateFormat(lookupStrings[6]);
			final Date date = new Date();
			System.out.println(dateFormat.format(date) + lookupStrings[7]);
			
			// Standby stops triggers from firing but keeps every registered job and trigger;
			// resume calls start to make them fire again.
			this.scheduler.standby();
		}
		catch (SchedulerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing is scheduled when the timestamp is empty, when it fails to parse (the ParseException
	 * is only printed), or when the action matches none of the three names.
	 */
	public void scheduleJob( final int collectionId, final Schedule launch) {
		try {
			final DateFormat dateFormat = new SimpleDateFormat(lookupStrings[9]);
			final String launchDate = launch.getTimestamp();
			if (!launchDate.equals("")) {
				final Date date = dateFormat.parse(launchDate);
				// Each action name selects a job class; the frequency string is passed on
				// unchanged and decides the trigger type in the overload below.
				if (launch.getAction().equals(lookupStrings[10])) {
					scheduleJob(collectionId, IndexJob.class, date, launch.getFrequency());
				}
				if (launch.getAction().equals(lookupStrings[8])) {
					scheduleJob(collectionId, RefreshJob.class, date, launch.getFrequency());
				}
				if (launch.getAction().equals(lookupStrings[0])) {
					scheduleJob(collectionId, ClearJob.class, date, launch.getFrequency());
				}
			}
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces rather than adds: deleting the old jobs first lets the new jobs reuse the same keys
	 * without clashing with jobs scheduled before.
	 */
	public void setSchedules(final int collectionId, final Hashtable schedules) {
		try {
			removeJobs(collectionId);
			final Enumeration keys = schedules.keys();
			while (keys.hasMoreElements()) {
				try {
					// Only the values are used; the Hashtable keys serve just to look them up.
					final Schedule launch = (Schedule)schedules.get(keys.nextElement());
					this.scheduleJob(collectionId, launch);
				}
				catch (Exception e) {
					// A failure for one entry is printed and the loop goes on with the remaining
					// entries.
					e.printStackTrace();
				}
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * The job key is the class name within a group named by the collection id in decimal, so a
	 * collection holds at most one job of each class; removeJobs deletes by this same key.
	 */
	public void scheduleJob(final int collectionId, final Class jobClass, final Date date, final String freq) {
		try {
			final String jobName = jobClass.getName();
			final JobDetail launchDetail = JobBuilder.newJob(jobClass).withIdentity(jobName, collectionId + "").build();
			// Stored as an int; the job classes read it back with getInt under their own static
			// key.
			launchDetail.getJobDataMap().put(lookupStrings[4], collectionId);
			// When freq equals entry 3, the job runs once at date. Any other value becomes a cron
			// trigger, which has no startAt, so date supplies only the cron fields and firing
			// begins at the next time that matches.
			if (freq.equals(lookupStrings[3])) {
				// The trigger name is the job name plus suffix entry 21, in the same collection
				// group.
				final SimpleTrigger launchTrigger = (SimpleTrigger) TriggerBuilder.newTrigger().withIdentity(jobName + lookupStrings[21], collectionId + "").startAt(date).forJob(jobName, collectionId + "").build();
				this.scheduler.scheduleJob(launchDetail, launchTrigger);
			}
			else {
				final String jobFreq = cronString(date, freq);
				final CronTrigger launchTrigger = TriggerBuilder.newTrigger().withIdentity(jobName + lookupStrings[21], collectionId + "").withSchedule(CronScheduleBuilder.cronSchedule(jobFreq)).build();
				this.scheduler.scheduleJob(launchDetail, launchTrigger);
			}
		}
		catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Percolator jobs share the fixed group entry 11 and are named by class name plus id, so one
	 * id gets one job per class. The id is also stored in the data map under entry 22.
	 */
	public void schedulePercolatorJob(final Class jobClass, final Date date, String freq, final String id) {
		try {
			final JobDetail launchDetail = JobBuilder.newJob(jobClass).withIdentity(jobClass.getName() + "" + id, lookupStrings[11]).build();
			launchDetail.getJobDataMap().put(lookupStrings[22], id);
			// Frequency entry 16 is mapped to entry 15 before the cron expression is built, so
			// these jobs never use entry 16's pattern.
			if (freq.equals(lookupStrings[16])) {
				freq = lookupStrings[15];
			}
			final String jobFreq = cronString(date, freq);
			final CronTrigger launchTrigger = TriggerBuilder.newTrigger().withIdentity(jobClass.getName() + "" + id + lookupStrings[21], lookupStrings[11]).withSchedule(CronScheduleBuilder.cronSchedule(jobFreq)).build();
			this.scheduler.scheduleJob(launchDetail, launchTrigger);
		}
		catch (SchedulerException e) {
			e.printStackTrace();
		}
		catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Builds the same class-name-plus-id key inside group entry 11 that schedulePercolatorJob
	 * used.
	 */
	public void removePercolatorJob(final Class jobClass, final String id) {
		try {
			this.scheduler.deleteJob(JobKey.jobKey(jobClass.getName() + "" + id, lookupStrings[11]));
		}
		catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Quartz's deleteJob returns false when the key is absent, so calling this for a collection
	 * with no jobs does nothing. If one delete throws, the deletes after it are skipped.
	 */
	public void removeJobs(final int collectionId) {
		try {
			this.scheduler.deleteJob(JobKey.jobKey(IndexJob.class.getName(), collectionId + ""));
			this.scheduler.deleteJob(JobKey.jobKey(RefreshJob.class.getName(), collectionId + ""));
			this.scheduler.deleteJob(JobKey.jobKey(ClearJob.class.getName(), collectionId + ""));
		}
		catch (SchedulerException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Concatenates six Quartz cron fields: second, minute, hour, day of month, month and day of
	 * week. Numeric fields after the first get a leading space. Each frequency chooses which
	 * fields come from date and which come from table entries 17, 18 and 20. For example, with
	 * date at 14:30:05 and freq equal to entry 19, the result is "5", " 30" and " 14" followed by
	 * entries 17, 17 and 18. If freq matches none of the names, every field stays empty and an
	 * empty string is returned.
	 */
	public String cronString(final Date date, final String freq) {
		final StringBuffer sb = new StringBuffer();
		String second = "";
		String minute = "";
		String hour = "";
		String dayOfMonth = "";
		String month = "";
		String dayOfWeek = "";

		// The date is split into fields in the JVM's default time zone.
		final Calendar c = GregorianCalendar.getInstance();
		c.setTime(date);
		if (freq.equals(lookupStrings[14]))
		{
			second = c.get(Calendar.SECOND) + "";
			minute = lookupStrings[20];
			hour = lookupStrings[17];
			dayOfMonth = lookupStrings[17];
			month = lookupStrings[17];
			dayOfWeek = lookupStrings[18];
		}
		// This branch sets the same fields as the entry-14 branch.
		if (freq.equals(lookupStrings[16]))
		{
			second = c.get(Calendar.SECOND) + "";
			minute = lookupStrings[20];
			hour = lookupStrings[17];
			dayOfMonth = lookupStrings[17];
			month = lookupStrings[17];
			dayOfWeek = lookupStrings[18];
		}
		if (freq.equals(lookupStrings[15]))
		{
			second = c.get(Calendar.SECOND) + "";
			minute = lookupStrings[17];
			hour = lookupStrings[17];
			dayOfMonth = lookupStrings[17];
			month = lookupStrings[17];
			dayOfWeek = lookupStrings[18];
		}
		if (freq.equals(lookupStrings[13]))
		{
			second = c.get(Calendar.SECOND) + "";
			minute = " " + c.get(Calendar.MINUTE);
			hour = lookupStrings[17];
			dayOfMonth = lookupStrings[17];
			month = lookupStrings[17];
			dayOfWeek = lookupStrings[18];
		}
		if (freq.equals(lookupStrings[19]))
		{
			second = c.get(Calendar.SECOND) + "";
			minute = " " + c.get(Calendar.MINUTE);
			hour = " " + c.get(Calendar.HOUR_OF_DAY);
			dayOfMonth = lookupStrings[17];
			month = lookupStrings[17];
			dayOfWeek = lookupStrings[18];
		}
		if (freq.equals(lookupStrings[12]))
		{
			second = c.get(Calendar.SECOND) + "";
			minute = " " + c.get(Calendar.MINUTE);
			hour = " " + c.get(Calendar.HOUR_OF_DAY);
			dayOfMonth = lookupStrings[18];
			month = lookupStrings[17];
			// Calendar numbers the days of the week 1 for Sunday through 7 for Saturday, the same
			// numbering Quartz cron uses.
			dayOfWeek = " " + c.get(Calendar.DAY_OF_WEEK);
		}
		if (freq.equals(lookupStrings[5]))
		{
			second = c.get(Calendar.SECOND) + "";
			minute = " " + c.get(Calendar.MINUTE);
			hour = " " + c.get(Calendar.HOUR_OF_DAY);
			dayOfMonth = " " + c.get(Calendar.DAY_OF_MONTH);
			month = lookupStrings[17];
			dayOfWeek = lookupStrings[18];
		}
		sb.append(second).append(minute).append(hour).append(dayOfMonth).append(month).append(dayOfWeek);
		return sb.toString();
	}

	/**
	 * Registers the cleanup job under group entry 23, with its trigger built from frequency entry
	 * 19 and the current time. Any exception is printed, so the constructor still goes on to start
	 * the scheduler.
	 */
	public void startSystemSchedules() {
		try {
			JobDetail launchDetail = JobBuilder.newJob(AdCleanupJob.class).withIdentity(AdCleanupJob.class.getName(), lookupStrings[23]).build();
			final String jobName = AdCleanupJob.class.getName();
			final Date date = new Date();
			final String jobFreq = this.cronString(date, lookupStrings[19]);
			final CronTrigger launchTrigger = TriggerBuilder.newTrigger().withIdentity(jobName + lookupStrings[21], lookupStrings[23]).withSchedule(CronScheduleBuilder.cronSchedule(jobFreq)).build();
			this.scheduler.scheduleJob(launchDetail, launchTrigger);
		}
		catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * A Quartz scheduler cannot be started again after shutdown, so calling resume after this
	 * fails with a printed SchedulerException.
	 */
	public void shutdown(){
		try {
			this.scheduler.shutdown();
		}
		catch (SchedulerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Undoes the standby entered at the end of the constructor.
	 */
	public void resume(){
		try {
			this.scheduler.start();
		}
		catch (SchedulerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Schedules collection 1 once and then again; the second setSchedules deletes the first call's
	 * jobs before adding its own.
	 */
	public static void main(final String[] args) {
		final ScheduleManager manager = getInstance();
		final Properties crBundle = new Properties();
		crBundle.setProperty(lookupStrings[4], "");
		Hashtable schedules = new Hashtable();
		final Schedule launch = new Schedule(lookupStrings[0], lookupStrings[5], lookupStrings[2]);
		schedules.put(lookupStrings[0], launch);
		manager.setSchedules(1, schedules);
		schedules = new Hashtable();
		final Schedule launch2 = new Schedule(lookupStrings[0], lookupStrings[3], lookupStrings[1]);
		schedules.put(lookupStrings[0], launch2);
		manager.setSchedules(1, schedules);
	}
	
	static {
		// decode the obfuscated lookup strings
		String strings[] = new String[24];
    	// A state machine: each pass XORs s with a five-key cycle, stores the result in
    	// strings[slot], then moves slot and state forward by one. The pass for state 23 sets
    	// state to 24, which publishes the table and ends the loop.
    	int state = 0;
    	String s = "".intern();
    	String targetArray[] = strings;
    	int slot = 0;
    	do
    	{
    	    String decoded = s.intern();
    	    char chars[] = decoded.toCharArray();
    	    int length = chars.length;
    	    for(int k = 0; k < length; k++)
    	    {
    	        char c = chars[k];
    	        int key;
    	        // The key depends on the position modulo 5; for example, position 6 uses 51.
    	        switch(k % 5)
    	        {
    	        case 0: // '\0'
    	            key = 107;
    	            break;

    	        case 1: // '\001'
    	            key = 51;
    	            break;

    	        case 2: // '\002'
    	            key = 27;
    	            break;

    	        case 3: // '\003'
    	            key = 30;
    	            break;

    	        default:
    	            key = 112;
    	            break;
    	        }
    	        chars[k] = (char)(c ^ key);
    	    }

    	    decoded = (new String(chars)).intern();
    	    switch(state)
    	    {
    	    case 0: // '\0'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 1;
    	        s = "";
    	        state = 1;
    	        break;

    	    case 1: // '\001'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 2;
    	        s = "";
    	        state = 2;
    	        break;

    	    case 2: // '\002'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 3;
    	        s = "";
    	        state = 3;
    	        break;

    	    case 3: // '\003'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 4;
    	        s = "";
    	        state = 4;
    	        break;

    	    case 4: // '\004'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 5;
    	        s = "";
    	        state = 5;
    	        break;

    	    case 5: // '\005'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 6;
    	        s = "";
    	        state = 6;
    	        break;

    	    case 6: // '\006'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 7;
    	        s = "";
    	        state = 7;
    	        break;

    	    case 7: // '\007'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 8;
    	        s = "";
    	        state = 8;
    	        break;

    	    case 8: // '\b'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 9;
    	        s = "";
    	        state = 9;
    	        break;

    	    case 9: // '\t'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 10;
    	        s = "";
    	        state = 10;
    	        break;

    	    case 10: // '\n'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 11;
    	        s = "";
    	        state = 11;
    	        break;

    	    case 11: // '\013'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 12;
    	        s = "";
    	        state = 12;
    	        break;

    	    case 12: // '\f'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 13;
    	        s = "";
    	        state = 13;
    	        break;

    	    case 13: // '\r'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 14;
    	        s = "";
    	        state = 14;
    	        break;

    	    case 14: // '\016'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 15;
    	        s = "";
    	        state = 15;
    	        break;

    	    case 15: // '\017'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 16;
    	        s = "";
    	        state = 16;
    	        break;

    	    case 16: // '\020'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 17;
    	        s = "";
    	        state = 17;
    	        break;

    	    case 17: // '\021'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 18;
    	        s = "";
    	        state = 18;
    	        break;

    	    case 18: // '\022'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 19;
    	        s = "";
    	        state = 19;
    	        break;

    	    case 19: // '\023'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 20;
    	        s = "";
    	        state = 20;
    	        break;

    	    case 20: // '\024'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 21;
    	        s = "";
    	        state = 21;
    	        break;

    	    case 21: // '\025'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 22;
    	        s = "";
    	        state = 22;
    	        break;

    	    case 22: // '\026'
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 23;
    	        s = "";
    	        state = 23;
    	        break;

    	    case 23: // '\027'
    	        targetArray[slot] = decoded;
    	        state = 24;
    	        break;

    	    default:
    	        targetArray[slot] = decoded;
    	        targetArray = strings;
    	        slot = 1;
    	        s = "";
    	        state = 0;
    	        break;
    	    }
    	    // Assigning the final field only after all 24 slots are filled means no method sees a
    	    // half-built table.
    	    if(state == 24)
    	    {
    	    	lookupStrings = strings;
    	        break;
    	    }
    	} while(true);
    	schedDelay = 0;	
     }
	
}
