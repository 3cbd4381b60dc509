package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for JobDispatcher's job service. The driver starts it with the job's tag; it runs
 * onStartJob and stops itself when the job reports that it is finished (or at once when
 * onStartJob returns false, meaning no work is left running).
 */
public abstract class JobService extends Service {

	static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

	public abstract boolean onStartJob(JobParameters job);

	public abstract boolean onStopJob(JobParameters job);

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String tag = intent.getStringExtra(EXTRA_TAG);
		JobParameters job = new JobParameters() {
			@Override
			public String getTag() {
				return tag;
			}
		};
		if (!onStartJob(job))
			stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** Ends the job; a stand-in has nothing to reschedule with, so needsReschedule is not kept. */
	public final void jobFinished(JobParameters job, boolean needsReschedule) {
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
