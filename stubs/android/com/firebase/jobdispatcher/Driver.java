package com.firebase.jobdispatcher;

/**
 * Stand-in for JobDispatcher's driver, the part that hands a job to something that runs it.
 */
public interface Driver {

	int schedule(Job job);
}
