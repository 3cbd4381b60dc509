package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging's topic registry, which cannot be had here. There is no
 * messaging service to register a topic with, so subscribing does nothing.
 */
public class FirebaseMessaging {

	private static FirebaseMessaging instance;

	private FirebaseMessaging() {
	}

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null)
			instance = new FirebaseMessaging();
		return instance;
	}

	public void subscribeToTopic(String topic) {
	}
}
