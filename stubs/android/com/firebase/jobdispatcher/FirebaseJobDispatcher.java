package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher, which cannot be had here. It builds jobs and gives them to
 * its driver, which runs them.
 */
public class FirebaseJobDispatcher {

	public static final int SCHEDULE_RESULT_SUCCESS = 0;

	private final GooglePlayDriver driver;

	public FirebaseJobDispatcher(GooglePlayDriver driver) {
		this.driver = driver;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	public int schedule(Job job) {
		return this.driver.schedule(job);
	}
}
