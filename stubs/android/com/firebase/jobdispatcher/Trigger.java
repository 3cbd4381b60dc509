package com.firebase.jobdispatcher;

/**
 * Stand-in for JobDispatcher's triggers. Only NOW, run as soon as possible, is used.
 */
public final class Trigger {

	public static final Trigger NOW = new Trigger();

	private Trigger() {
	}
}
