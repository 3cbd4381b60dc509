package com.firebase.jobdispatcher;

/**
 * Stand-in for JobDispatcher's job: the service to run and its tag. Jobs run at once, so the
 * trigger (only NOW is used) and replacing a pending job with the same tag change nothing here.
 */
public class Job implements JobParameters {

	private final Class<? extends JobService> service;

	private final String tag;

	private Job(Builder builder) {
		this.service = builder.service;
		this.tag = builder.tag;
	}

	public Class<? extends JobService> getService() {
		return this.service;
	}

	@Override
	public String getTag() {
		return this.tag;
	}

	public static class Builder {

		private Class<? extends JobService> service;

		private String tag;

		public Builder setService(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setTrigger(Trigger trigger) {
			return this;
		}

		public Builder setReplaceCurrent(boolean replaceCurrent) {
			return this;
		}

		public Job build() {
			return new Job(this);
		}
	}
}
