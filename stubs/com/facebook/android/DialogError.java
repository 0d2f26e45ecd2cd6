/* Stand-in for the old Facebook Android SDK's dialog error (a sharing service, not rebuilt). */
package com.facebook.android;

public class DialogError extends Throwable {
}
