/*
 * Two entry points for background work. A broadcast receiver lazily sets up Scheduler.jobManager
 * and then asks Scheduler to schedule. A worker prepares the app, runs the initialization class
 * whose name it looks up, and marks the current scheduler task finished.
 */
package core.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.android.gms.internal.play_billing.B_2
import com.fenmevik.tvguide.MainInitialization

import jobs.JobManager

import scheduling.Scheduler

class WorkManager {

    class Receiver: BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            // Setup runs only when no job manager exists yet; a null context at that point ends
            // the call without scheduling.
            Scheduler.jobManager ?: run {
                if (context == null)
                    return

                Scheduler.jobManager = JobManager.getInstance(context)

                B_2.G(context)
            }

            Scheduler.schedule()
        }
    }

    internal class MyWorker(context: Context, workerParams: WorkerParameters)
        : Worker(context, workerParams) {

        override fun doWork(): ListenableWorker.Result {
            if (Scheduler.debug)
                Log.d(Scheduler::class.java.name, "A rotina está sendo executada")

            // The class named by the mainInitialization string is created by reflection. It needs
            // a no-argument constructor and must implement MainInitialization, or doWork throws
            // before the task is finished and success is returned.
            B_2.G(applicationContext)

            (Class.forName(B_2.q().getString("mainInitialization")).newInstance() as MainInitialization)
                .initializeDefaults()

            Scheduler.current.task.finish()

            return ListenableWorker.Result.success()
        }
    }
}
