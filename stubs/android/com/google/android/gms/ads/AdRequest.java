package com.google.android.gms.ads;

/**
 * Stand-in for the Play services ad request, which cannot be had here. No request is ever sent,
 * so the test devices added to the builder are not kept.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
