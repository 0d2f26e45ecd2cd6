/* Stand-in for the old Facebook Android SDK's error (a sharing service, not rebuilt). */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
