/*
 * Single shared entry point for Firebase Cloud Messaging events: a received message, a job start
 * and a token refresh. Each entry first makes sure AppConfig and Profile are ready, then stops
 * unless a JobCallback is set, so setCallback must be called before events arrive.
 * onMessageReceived stores the message on the instance and schedules an immediate job. onStartJob
 * later hands that stored message to the callback, and onTokenRefresh hands it a TokenHelper. The
 * jobsEnabled flag, false at start, chooses between acting directly and routing the work through
 * an AsyncLoader.
 */
package core.ui;

import android.content.Context;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import app.loader.AppConfig;
import app.loader.AsyncLoader;
import core.fcm.CoreFirebaseJobService;
import core.ui.adapter.ItemRow;

public class FcmHandler
{
	private static FcmHandler instance = null;

	/**
	 * Last message accepted by onMessageReceived; onStartJob reads it back, so a job that starts
	 * before any message wraps null.
	 */
	private RemoteMessage message = null;
	private JobCallback callback = null;
	private boolean jobsEnabled = false;
	/**
	 * Gates log(); false unless setDebug(true) is called.
	 */
	private boolean debugEnabled;
	
	public interface JobCallback
	{
		void onJobStart(Object target, JobMessage data);
		void onRefreshToken(Object target, TokenHelper data);
	}
	
	/**
	 * Carries the stored RemoteMessage to the callback's onJobStart.
	 */
	public class JobMessage
	{
		private RemoteMessage message = null;
		
		public JobMessage(RemoteMessage message)
		{
			setMessage(message);
		}
		
		private void setMessage(RemoteMessage message)
		{
			this.message = message;
		}
		
		public RemoteMessage getMessage()
		{
			return message;
		}
	}
	
	/**
	 * Lets the callback subscribe to topics and read the current registration token.
	 */
	public class TokenHelper
	{
		public TokenHelper subscribeToTopic(String topic)
		{
			FirebaseMessaging.getInstance().subscribeToTopic(topic);
			
			return this;
		}
		
		public String getToken()
		{
			return FirebaseInstanceId.getInstance().getToken();
		}
	}
	
	private FcmHandler(){}
	
	private JobCallback getCallback()
	{
		return callback;
	}
	
	private RemoteMessage getMessage()
	{
		return message;
	}
	
	private boolean isDebug()
	{
		return debugEnabled;
	}
	
	private void log(String message)
	{
		if (!isDebug())
			return;
		
		Log.d("FirebaseCloudMessaging", message);
	}
	
	/**
	 * Fills only the AppConfig values that are still null, so a context set earlier by the running
	 * activity is kept; the version name falls back to the package name.
	 */
	private void init(Context context)
	{
		if (AppConfig.context == null)
			AppConfig.context = context;
		
		if (AppConfig.versionName == null)
			AppConfig.versionName = context.getPackageName();
		
		// Runs on every event, before the callback check.
		Profile.getInstance().resume();
	}
	
	private void setMessage(RemoteMessage message)
	{
		this.message = message;
	}
	
	private void scheduleJob()
	{
		FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(AppConfig.context));
		
		Job.Builder builder = dispatcher.newJobBuilder();

		// o nome da classe de serviço que será lançada

		builder.setService(CoreFirebaseJobService.class);
		
		builder.setTrigger(Trigger.NOW);
		// Together with replaceCurrent and this fixed tag, a new schedule replaces a pending job
		// under the same tag instead of adding another, so a burst of messages leaves a single
		// job.
		builder.setTag("my-job-tag");
		builder.setReplaceCurrent(true);
		
		dispatcher.schedule(builder.build());
	}
	
	public String getInstanceId()
	{
		return FirebaseInstanceId.getInstance().getId();
	}
	
	public String getToken()
	{
		return FirebaseInstanceId.getInstance().getToken();
	}
	
	public boolean isJobsEnabled()
	{
		return jobsEnabled;
	}
	
	public FcmHandler onMessageReceived(Context context, final RemoteMessage message)
	{
		init(context);
		
		// Without a callback the message is dropped and not stored.
		if (getCallback() == null)
			return this;
		
		if (message == null)
			return this;
		
		setMessage(message);
		
		log("From: " + message.getFrom());
		
		if (message.getData().size() > 0)
			log("Message data payload: " + message.getData());

		if (message.getNotification() != null)
			log("Message Notification Body: " + message.getNotification().getBody());
		
		if (isJobsEnabled())
		{
			// Scheduling failures are printed and swallowed, so message handling still returns
			// normally.
			try {scheduleJob();} catch (Exception e) {e.printStackTrace();}
		}
		else
		{
			// On this path scheduling happens inside the loader's progress callback instead of
			// directly.
			AsyncLoader loader = new AsyncLoader();
			
			loader.setProgressListener(new AsyncLoader.ProgressListener()
				{
					public void onProgress(Object target, AsyncLoader.ProgressEvent event)
					{
						scheduleJob();
					}
				});
			
			loader.setRunInBackground(false);
			
			loader.execute();
		}
		
		log("Scheduling job to long time execution");
		
		return this;
	}
	
	public FcmHandler onStartJob(Context context, final JobService jobService, final JobParameters jobParameters)
	{
		init(context);
		
		if (getCallback() == null)
			return this;
		
		log("Job started");
		
		if (isJobsEnabled())
		{
			// Runs the callback directly with the stored message.
			getCallback().onJobStart(this, new JobMessage(getMessage()));
		}
		else
		{
			AsyncLoader loader = new AsyncLoader();
			
			loader.setProgressListener(new AsyncLoader.ProgressListener()
				{
					public void onProgress(Object target, AsyncLoader.ProgressEvent event)
					{
						// The callback gets the message saved by the latest onMessageReceived, not
						// anything carried in jobParameters.
						getCallback().onJobStart(FcmHandler.this, new JobMessage(getMessage()));
						
						// jobService and jobParameters are read back from the loader's initial
						// ItemRow under the names set below. jobFinished with false tells the
						// dispatcher the work is done and needs no retry.
						JobParameters params = ((JobParameters) event.getInitialView().getField("jobParameters").getValue());
						
						((JobService) event.getInitialView().getField("jobService").getValue()).jobFinished(params, false);
					}
				});
			
			loader.setResultListener(new AsyncLoader.ResultListener()
				{
					public void onResult(Object target, AsyncLoader.LoaderResult result)
					{
						log("Job completed");
						
						// Failures from the loader are only printed.
						if (result.hasException())
							result.getException().printStackTrace();
					}
				});
			
			// The field names set here must match the ones read in the progress listener above.
			ItemRow initialData = new ItemRow();
			
			initialData.setValue("jobService", jobService);
			initialData.setValue("jobParameters", jobParameters);
			
			loader.setInitialView(initialData);
			
			loader.execute();
		}
		
		return this;
	}
	
	public FcmHandler onTokenRefresh(Context context)
	{
		init(context);
		
		if (getCallback() == null)
			return this;
		
		if (isJobsEnabled())
		{
			getCallback().onRefreshToken(this, new TokenHelper());
		}
		else
		{
			AsyncLoader loader = new AsyncLoader();
			
			loader.setProgressListener(new AsyncLoader.ProgressListener()
				{
					public void onProgress(Object target, AsyncLoader.ProgressEvent event)
					{
						getCallback().onRefreshToken(FcmHandler.this, new TokenHelper());
					}
				});
			
			loader.setResultListener(new AsyncLoader.ResultListener()
				{
					public void onResult(Object target, AsyncLoader.LoaderResult result)
					{
						if (result.getException() != null)
							result.getException().printStackTrace();
					}
				});
			
			loader.execute();
		}
		
		log("Refreshed token: " + new TokenHelper().getToken());
		
		return this;
	}
	
	public FcmHandler setDebug(boolean debugEnabled)
	{
		this.debugEnabled = debugEnabled;
		
		return this;
	}
	
	public FcmHandler setCallback(JobCallback callback)
	{
		this.callback = callback;
		
		return this;
	}
	
	/**
	 * Lazily created; synchronized, so callbacks arriving on several threads share one instance.
	 */
	public static synchronized FcmHandler getInstance()
	{
		if (instance == null)
			instance = new FcmHandler();
		
		return instance;
	}
}
