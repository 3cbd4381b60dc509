package com.firebase.jobdispatcher;

/**
 * Stand-in for JobDispatcher's job parameters: what a running job is told about itself.
 */
public interface JobParameters {

	String getTag();
}
