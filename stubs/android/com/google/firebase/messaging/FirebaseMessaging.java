package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's topic registry, which cannot be had here. It keeps the
 * topics this process subscribed to; nothing is sent anywhere.
 */
public class FirebaseMessaging {

	private static FirebaseMessaging instance;

	private final Set<String> topics = new LinkedHashSet<String>();

	private FirebaseMessaging() {
	}

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null)
			instance = new FirebaseMessaging();
		return instance;
	}

	public synchronized void subscribeToTopic(String topic) {
		this.topics.add(topic);
	}
}
