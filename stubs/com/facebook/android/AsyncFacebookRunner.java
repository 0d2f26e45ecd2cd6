/* Stand-in for the old Facebook Android SDK's request runner (a sharing service, not rebuilt): it sends nothing. */
package com.facebook.android;

public class AsyncFacebookRunner {
	public AsyncFacebookRunner(Facebook facebook) {
	}
}
