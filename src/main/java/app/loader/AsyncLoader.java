/*
 * Runs one progress callback on an AsyncTask worker thread and reports the outcome to optional
 * listeners. execute resets the per-run state and calls the success listener on the caller's
 * thread. It then starts a fresh LoadWorker, whose doInBackground calls the progress listener and
 * records any Exception or OutOfMemoryError it throws. On the main thread, onPostExecute sends a
 * LoaderResult (view, exception, initial view) to the result listener; a cancelled run calls the
 * error listener instead. From the progress callback, ProgressEvent can set the result view or
 * post TaskActions to a main-looper Handler. catchExceptions decides whether listener failures are
 * printed or propagate.
 */
package app.loader;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import core.ui.adapter.ItemRow;

/**
 * Android data or cache loader.
 *
 * Usage example:
 *
 * <code>
 * new AsyncLoader()
 * .setInitialView(new ItemRow())
 * .setRunInBackground(true)
 * .setCatchExceptions(true)
 * .setSuccessListener(new AsyncLoader.SuccessListener() {
 *
 * @Override public void onSuccess(Object sender, AsyncLoader.SuccessEvent event) {
 * <p>
 * }
 * })
 * .setErrorListener(new AsyncLoader.ErrorListener() {
 * @Override public void onError(Object sender, AsyncLoader.ErrorEvent event) {
 * <p>
 * }
 * })
 * .setProgressListener(new AsyncLoader.ProgressListener() {
 * @Override public void onProgress(Object sender, AsyncLoader.ProgressEvent event) {
 * <p>
 * }
 * })
 * .setResultListener(new AsyncLoader.ResultListener() {
 *
 * @Override public void onResult(Object sender, AsyncLoader.LoaderResult result) {
 * <p>
 * }
 * })
 * .execute();
 * </code>
 *
 */
public class AsyncLoader {

    /**
     * Set by cancel and cleared by execute; onPostExecute checks it and returns before any result
     * is dispatched.
     */
    private boolean cancelled;
    /**
     * Written only by the worker when the progress listener throws; execute clears it so each
     * LoaderResult reflects the current run.
     */
    private Exception exception;
    private ErrorListener errorListener;
    private ResultListener resultListener;
    private SuccessListener successListener;
    private ProgressListener progressListener;
    private ItemRow initialView;
    /**
     * Set through ProgressEvent.setView from the progress callback and reported as
     * LoaderResult.getView.
     */
    private ItemRow view;
    /**
     * Replaced on every execute, because an AsyncTask instance can be executed only once.
     */
    private AsyncLoader.LoadWorker worker;
    /**
     * True selects the thread-pool executor; false uses AsyncTask.execute, which runs tasks one at
     * a time on AsyncTask's default serial executor.
     */
    private boolean runInBackground; // thread
    /**
     * False unless set. When true, exceptions from listeners and posted TaskActions are printed
     * and swallowed; otherwise they reach the thread that invoked them.
     */
    private boolean catchExceptions;
    /**
     * Bound to the main looper, so tasks posted through addTask run on the UI thread whichever
     * thread created the loader.
     */
    private Handler handler;// UI Thread

    /**
     * Default constructor
     */
    public AsyncLoader() {
        setCancelled(false);
        setWorking(false);
        setCompleted(false);
        // A fresh ItemRow as the default means events carry a non-null initial view unless the
        // caller passes null.
        setInitialView(new ItemRow());
        setRunInBackground(true);
        // Uses Looper.getMainLooper rather than the current thread's looper, so construction also
        // works off the main thread.
        setHandler(new Handler(Looper.getMainLooper()));
    }

    /**
     * Executes current task on a new worker.
     *
     * @return Current loader
     */
    public AsyncLoader execute() {
        // Main thread
        setCancelled(false);
        setCompleted(false);
        setWorking(false);
        // An exception stored by an earlier run is not reported again.
        setException(null);
        // A new worker per call lets the same loader be executed again after a previous run.
        setWorker(new AsyncLoader.LoadWorker());
        // Notify loader is starting
        dispatchSuccess();
        // Both branches pass this loader as the worker's single parameter; doInBackground reads it
        // as params[0].
        if (isRunInBackground()) {
            getWorker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        } else {
            getWorker().execute(this);
        }
        return this;
    }

    /**
     * Cancels current task
     *
     * @return Current loader
     */
    public AsyncLoader cancel() {
        // The flag is set before the worker is cancelled. If execute was never called, the worker
        // is null and the resulting NullPointerException is only printed.
        setCancelled(true);
        try {
            // cancel(true) may interrupt the running worker thread. AsyncTask then calls
            // onCancelled instead of onPostExecute, and onCancelled dispatches the error event.
            getWorker().cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Dispatches cancelled event
     */
    private void dispatchError() {
        // Without an error listener, a cancellation produces no callback at all.
        if (getErrorListener() == null) {
            return;
        }
        if (isCatchExceptions()) {
            try {
                // The event is built from the initial view only; a cancelled run reports neither
                // the collected view nor any stored exception.
                getErrorListener().onError(this, new AsyncLoader.ErrorEvent(getInitialView()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getErrorListener().onError(this, new AsyncLoader.ErrorEvent(getInitialView()));
        }
    }

    /**
     * Dispatches started event
     */
    private void dispatchSuccess() {
        // Runs synchronously inside execute before the worker starts. If catchExceptions is false
        // and the listener throws, the exception leaves execute and the worker is never started.
        if (getSuccessListener() == null) {
            return;
        }
        if (isCatchExceptions()) {
            try {
                getSuccessListener().onSuccess(this, new AsyncLoader.SuccessEvent(getInitialView()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getSuccessListener().onSuccess(this, new AsyncLoader.SuccessEvent(getInitialView()));
        }
    }

    /**
     * Dispatches result event.
     */
    private void dispatchResult() {
        if (getResultListener() == null) {
            return;
        }
        if (isCatchExceptions()) {
            try {
                // The result is a snapshot of view, exception and initial view taken on the main
                // thread after doInBackground has finished.
                getResultListener().onResult(this, new AsyncLoader.LoaderResult(getView(), getException(), getInitialView()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getResultListener().onResult(this, new AsyncLoader.LoaderResult(getView(), getException(), getInitialView()));
        }
    }

    private void setHandler(Handler value) {
        handler = value;
    }

    private Handler getHandler() {
        return handler;
    }

    private boolean isRunInBackground() {
        return runInBackground;
    }

    public AsyncLoader setRunInBackground(boolean value) {
        runInBackground = value;
        return this;
    }

    private boolean isCatchExceptions() {
        return catchExceptions;
    }

    public AsyncLoader setCatchExceptions(boolean value) {
        this.catchExceptions = value;
        return this;
    }

    protected ResultListener getResultListener() {
        return resultListener;
    }

    public AsyncLoader setResultListener(ResultListener listener) {
        resultListener = listener;
        return this;
    }

    private SuccessListener getSuccessListener() {
        return successListener;
    }

    public AsyncLoader setSuccessListener(SuccessListener listener) {
        successListener = listener;
        return this;
    }

    private void setCompleted(boolean value) {
    }

    private void setWorking(boolean value) {
    }

    private LoadWorker getWorker() {
        return worker;
    }

    private void setWorker(LoadWorker value) {
        worker = value;
    }

    private boolean isCancelled() {
        return cancelled;
    }

    private void setCancelled(boolean value) {
        cancelled = value;
    }

    protected Exception getException() {
        return exception;
    }

    private AsyncLoader setException(Exception value) {
        exception = value;
        // Return current loader
        return this;
    }

    protected ErrorListener getErrorListener() {
        return errorListener;
    }

    public AsyncLoader setErrorListener(ErrorListener listener) {
        errorListener = listener;
        return this;
    }

    protected ProgressListener getProgressListener() {
        return progressListener;
    }

    public AsyncLoader setProgressListener(ProgressListener listener) {
        progressListener = listener;
        return this;
    }

    private ItemRow getView() {
        return view;
    }

    protected AsyncLoader setView(ItemRow value) {
        view = value;
        return this;
    }

    private ItemRow getInitialView() {
        return initialView;
    }

    public AsyncLoader setInitialView(ItemRow value) {
        initialView = value;
        return this;
    }

    private AsyncLoader acceptTaskAction(TaskAction action) {
        return this;
    }

    private void acceptView(ItemRow view) {
    }

    private void notifyProgress() {
        if (getProgressListener() == null)
            return;
        // Called on the worker thread. Exceptions are not filtered by catchExceptions here;
        // doInBackground catches them and stores them as the loader's exception.
        getProgressListener().onProgress(this, new ProgressEvent(this));
    }

    /**
     * Keeps infomation about successfully started task
     */
    public class SuccessEvent {

        protected SuccessEvent(ItemRow initialView) {
            acceptView(initialView);
        }

        /**
         * Returns the enclosing loader, so a listener can reach it, for example to cancel or
         * re-execute.
         */
        public AsyncLoader getLoader() {
            return AsyncLoader.this;
        }

        private void acceptView(ItemRow view) {
        }
    }

    /**
     * Keeps information about running task
     */
    public class ProgressEvent {

        /**
         * Always the loader that created the event, since notifyProgress passes this.
         */
        private AsyncLoader loader;

        protected ProgressEvent(AsyncLoader sender) {
            setLoader(sender);
        }

        private AsyncLoader getLoader() {
            return loader;
        }

        private void setLoader(AsyncLoader sender) {
            loader = sender;
        }

        public ItemRow getInitialView() {
            return getLoader().getInitialView();
        }

        /**
         * Usually called from the progress callback on the worker thread; the stored view becomes
         * LoaderResult.getView when the run completes.
         */
        public AsyncLoader.ProgressEvent setView(ItemRow view) {
            getLoader().setView(view);
            return this;
        }

        /**
         * Returns right away; the action runs later on the main thread, so the progress callback
         * does not wait for it.
         */
        public AsyncLoader.ProgressEvent addTask(final AsyncLoader.TaskAction action, final ItemRow view) {
            postTask(action, view);
            return this;
        }
    }

    /**
     * Keeps infomation about last loader exception, initialView, view and
     * indicates if it has exceptions
     */
    public class LoaderResult {

        private Exception exception;
        private ItemRow initialView;
        private ItemRow view;

        /**
         * Values are copied into fields at construction, so later changes to the loader's view or
         * exception do not alter a delivered result.
         */
        protected LoaderResult(ItemRow view,
                               Exception exception, ItemRow initialView) {
            setView(view);
            setException(exception);
            setInitialView(initialView);
        }

        private void setException(Exception exception) {
            this.exception = exception;
        }

        private void setInitialView(ItemRow value) {
            initialView = value;
        }

        private void setView(ItemRow value) {
            view = value;
        }

        public Exception getException() {
            return exception;
        }

        public ItemRow getInitialView() {
            return initialView;
        }

        public ItemRow getView() {
            return view;
        }

        /**
         * True when the progress listener threw an Exception or an OutOfMemoryError during the
         * run.
         */
        public boolean hasException() {
            return (getException() != null);
        }
    }

    /**
     * Keeps information about cancelled task
     */
    public class ErrorEvent {

        protected ErrorEvent(ItemRow initialView) {
            acceptView(initialView);
        }

        private void acceptView(ItemRow view) {
        }
    }

    /**
     * <code>LoadWorker</code> serves current loader view for background
     * processing. This is only for quick action. In the same time, if you want
     * to run something on UI thread, look
     * <code>postTask(final TaskAction action, final ItemRow view)</code>
     *
     */
    class LoadWorker extends AsyncTask<AsyncLoader, Void, AsyncLoader> {

        private AsyncLoader loader;

        @Override
        protected AsyncLoader doInBackground(AsyncLoader... params) {
            // The same loader that execute passed in; it is kept in the field and returned as the
            // onPostExecute argument.
            loader = params[0];
            loader.setWorking(true);
            try {
                loader.notifyProgress();
            } catch (Exception e) {
                // The exception is stored, not rethrown, so the task completes normally and
                // onPostExecute still delivers it in the LoaderResult.
                loader.setException(e);
            }
            // If error
            catch (OutOfMemoryError th) {
                // An OutOfMemoryError is wrapped in an AppException that keeps its message and
                // stack trace, so hasException reports it. Other Errors are not caught here.
                loader.setException(new AppException(th.getMessage(), th.getStackTrace()));
            }
            return loader;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate();
        }

        // Runs on UI thread
        @Override
        protected void onPostExecute(AsyncLoader loader) {
            // Protection
            if (loader == null) {
                return;
            }
            loader.setWorking(false);
            loader.setCompleted(true);
            // A loader flagged by cancel never reaches the result listener from here.
            if (loader.isCancelled()) {
                return;
            }

            // isCatchExceptions reads the enclosing loader, which is the same object that execute
            // passed in.
            if (isCatchExceptions()) {
                // With the flag set, dispatchResult already catches listener failures itself; this
                // outer catch handles only what escapes that.
                try {
                    loader.dispatchResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                loader.dispatchResult();
            }

        }

        // Runs on UI thread
        @Override
        protected void onCancelled(AsyncLoader loader) {
            // Protection
            if (loader == null) {
                return;
            }
            loader.setWorking(false);
            // Runs in place of onPostExecute after cancel(true), so the result listener is not
            // called for this run.
            loader.setCompleted(false);

            // Only the error listener is notified, and its exceptions follow the same
            // catchExceptions rule as the result path.
            if (isCatchExceptions()) {
                try {
                    loader.dispatchError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                loader.dispatchError();
            }

        }
    }

    /**
     * Holds the view handed to a <code>TaskAction</code> that runs on the UI thread.
     */
    public class TaskResult {

        /**
         * The view given to addTask; setResult is public so the action can replace it on the same
         * TaskResult.
         */
        private ItemRow result;

        protected TaskResult(AsyncLoader loader, ItemRow view) {
            acceptLoader(loader);
            setResult(view);
        }

        private void acceptLoader(AsyncLoader sender) {
        }

        public ItemRow getResult() {
            return result;
        }

        public void setResult(ItemRow value) {
            result = value;
        }
    }

    /**
     * Implementations run on the main thread, where UI work is allowed, because postTask delivers
     * them through the main-looper Handler.
     */
    public interface TaskAction {
        public void perform(Object sender, TaskResult result);
    }

    private AsyncLoader postTask(final TaskAction action, final ItemRow view) {
        acceptTaskAction(action);
        acceptView(view);
        // The Runnable is queued on the main looper and runs later, not within the calling worker
        // step.
        getHandler().post(new Runnable() {
            public void run() {
                if (isCatchExceptions()) {
                    try {
                        // Each run builds a new TaskResult holding the view captured when the task
                        // was posted.
                        action.perform(AsyncLoader.this, new TaskResult(AsyncLoader.this, view));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    action.perform(AsyncLoader.this, new TaskResult(AsyncLoader.this, view));
                }
            }
        });
        return this;
    }

    /**
     * Invoked on the thread that calls execute, before the background work starts.
     */
    public static interface SuccessListener {
        public void onSuccess(Object sender, SuccessEvent args);
    }

    /**
     * Invoked on the main thread, and only for runs that were cancelled.
     */
    public static interface ErrorListener {
        public void onError(Object sender, ErrorEvent args);
    }

    /**
     * Invoked on the main thread once per completed, non-cancelled run, even when the progress
     * listener threw.
     */
    public static interface ResultListener {
        public void onResult(Object sender, LoaderResult args);
    }

    /**
     * Invoked on the worker thread, so it must not touch views directly; UI work goes through
     * ProgressEvent.addTask.
     */
    public static interface ProgressListener {
        public void onProgress(Object sender, ProgressEvent args);
    }
}
