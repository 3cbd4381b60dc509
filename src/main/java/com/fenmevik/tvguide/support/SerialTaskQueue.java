package com.fenmevik.tvguide.support;

import android.support.annotation.NonNull;

import app.loader.AsyncLoader;
import db.Column;
import core.ui.adapter.ItemRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton queue that runs ItemRow tasks in order on a single AsyncLoader. Each task keeps its
 * listener in "_onExecuteListener" and its result in "_result".
 */
public class SerialTaskQueue {

	public class TaskHandle {

		private ItemRow task;

		public TaskHandle(ItemRow task) {
			setTask(task);
		}

		private void setTask(ItemRow task) {
			this.task = task;
		}

		public ItemRow getTask() {
			return (this.task);
		}

		/**
		 * TaskOutcome.getResult reads the value back from the same "_result" column.
		 */
		public TaskHandle setResult(ItemRow result) {
			getTask().putValue("_result", result);
			return (this);
		}

	}

	public class TaskOutcome {

		private ItemRow task;

		public TaskOutcome(ItemRow task) {
			setTask(task);
		}

		private void setTask(ItemRow task) {
			this.task = task;
		}

		@SuppressWarnings("unused")
		public ItemRow getTask() {
			return (this.task);
		}

		public ItemRow getResult() {
			return ((ItemRow) getTask().getField("_result").asObject());
		}

	}

	public interface TaskListener {
		public void onExecute(Object sender, TaskHandle handle);

		public void onResult(Object sender, TaskOutcome outcome);
	}

	/*
	 * Instances.
	 */

	private static SerialTaskQueue instance;

	/*
	 * Vars.
	 */

	private List<ItemRow> tasks;
	private AsyncLoader loader;

	/*
	 * Singleton.
	 */

	private SerialTaskQueue() {
		// Enqueued on the UI thread while the loader's thread takes tasks from the head.
		setTasks(Collections.synchronizedList(new ArrayList<ItemRow>()));
	}

	/*
	 * Getter/Setter Instances.
	 */

	public static SerialTaskQueue getInstance() {

		if (instance == null) {
			instance = new SerialTaskQueue();
		}

		return instance;
	}

	/*
	 * Getters.
	 */

	private List<ItemRow> getTasks() {
		return (this.tasks);
	}

	private AsyncLoader getLoader() {
		return (this.loader);
	}

	/*
	 * Remove da fila a primeira tarefa com o mesmo valor "_exclusive".
	 */

	private void removeExclusive(ItemRow task) {

		// Only tasks carrying "_exclusive" replace a queued one, and only the first match is
		// removed.
		if (!task.hasValues(new String[] { "_exclusive" })) {
			return;
		}

		for (int i = 0, size = getTasks().size(); i != size; i++) {

			try {

				Column c = getTasks().get(i).getField("_exclusive");

				if ((c != null) && c.asObject().equals(task.getField("_exclusive").asObject())) {
					getTasks().remove(i);
					break;
				}

			}
			catch (Exception exception) {
				exception.printStackTrace();
				// An error while scanning stops the search, and the new task is still queued.
				break;
			}
		}

	}

	/**
	 * onExecute runs inside the loader's progress callback. onResult later re-reads the listener
	 * from the row that result.getResult() returns.
	 */
	private void runTask(ItemRow task, AsyncLoader.ProgressEvent event) {

		TaskListener listener = (TaskListener) task.getField("_onExecuteListener").asObject();

		listener.onExecute(SerialTaskQueue.this, new TaskHandle(task));

		event.addTask(new AsyncLoader.TaskAction() {

			@Override
			public void perform(Object sender, AsyncLoader.TaskResult result) {

				ItemRow task = result.getResult();
				TaskListener listener = (TaskListener) task.getField("_onExecuteListener").asObject();

				listener.onResult(sender, new TaskOutcome(result.getResult()));
			}

		}, task);

	}

	/*
	 * Setters.
	 */

	private void setTasks(List<ItemRow> tasks) {
		this.tasks = tasks;
	}

	private void setLoader(AsyncLoader loader) {
		this.loader = loader;
	}

	/*
	 * Inicia o processamento da fila, caso ainda não esteja em execução.
	 */

	private void ensureStarted() {

		// A non-null loader means one is already draining the queue. Tasks added meanwhile
		// are taken by its loop, or, once the loop has ended, by the next run that its result starts.
		if (getLoader() != null) {
			return;
		}

		setLoader(new AsyncLoader());

		AsyncLoader loader = getLoader();

		loader.setProgressListener(new AsyncLoader.ProgressListener() {

			@Override
			public void onProgress(Object sender, AsyncLoader.ProgressEvent event) {

				// The loop runs until the list is empty, so tasks enqueued during a run are
				// processed in the same run.
				while (getTasks().size() > 0) {

					ItemRow task = getTasks().remove(0);

					runTask(task, event);
				}
			}

		});

		loader.setResultListener(new AsyncLoader.ResultListener() {

			@Override
			public void onResult(Object sender, AsyncLoader.LoaderResult result) {

				// Clearing the loader lets the next enqueue start a new one.
				setLoader(null);

				// Tasks enqueued after the loop ended, while this result was on its way, start the
				// next run.
				if (getTasks().size() > 0) {
					ensureStarted();
				}

				if (result.hasException()) {
					result.getException().printStackTrace();
				}
			}

		});

		loader.setCatchExceptions(true);
		loader.execute();
	}

	/**
	 * Attaches the listener, drops a pending task with the same "_exclusive" value, appends the
	 * task and starts the loader if it is idle.
	 */
	public SerialTaskQueue enqueue(@NonNull TaskListener listener, @NonNull ItemRow task) {
		task.putValue("_onExecuteListener", listener);

		try {
			removeExclusive(task);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}

		getTasks().add(task);
		ensureStarted();

		return (this);
	}

}
