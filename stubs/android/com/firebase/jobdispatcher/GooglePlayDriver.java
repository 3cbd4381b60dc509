package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for JobDispatcher's Play services driver, which cannot be had here. It runs a job
 * right away by starting the job's service (declared in the manifest) with the job's tag; the
 * service's onStartJob then runs.
 */
public class GooglePlayDriver {

	private final Context context;

	public GooglePlayDriver(Context context) {
		this.context = context;
	}

	public int schedule(Job job) {
		Intent intent = new Intent(this.context, job.getService());
		intent.putExtra(JobService.EXTRA_TAG, job.getTag());
		this.context.startService(intent);
		return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
	}
}
