package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message, which cannot be had here. It carries what a
 * received message carries: the sender, the data map and an optional notification part with
 * title and body. Whoever delivers a message builds it and hands it to the messaging service.
 */
public class RemoteMessage {

	private final String from;

	private final Map<String, String> data;

	private final Notification notification;

	public RemoteMessage(String from, Map<String, String> data, Notification notification) {
		this.from = from;
		this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
		this.notification = notification;
	}

	public String getFrom() {
		return this.from;
	}

	public Map<String, String> getData() {
		return this.data;
	}

	/** Null when the message has no notification part. */
	public Notification getNotification() {
		return this.notification;
	}

	public static class Notification {

		private final String title;

		private final String body;

		public Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return this.title;
		}

		public String getBody() {
			return this.body;
		}
	}
}
