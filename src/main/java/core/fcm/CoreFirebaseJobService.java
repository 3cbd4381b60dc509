package core.fcm;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import core.ui.FcmHandler;

/**
 * The job FcmHandler schedules for a received message. The work runs in FcmHandler, which
 * reports the job finished when its callback is done.
 */
public class CoreFirebaseJobService extends JobService
{
	@Override
	public boolean onStartJob(JobParameters job)
	{
		FcmHandler.getInstance().onStartJob(this, this, job);
		
		// FcmHandler calls jobFinished itself, so the job is still running here.
		return true;
	}
	
	@Override
	public boolean onStopJob(JobParameters job)
	{
		return false;
	}
}
