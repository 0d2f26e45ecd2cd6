/* Stand-in for the old Facebook Android SDK (a sign-in and sharing service, not rebuilt): posts nothing; a dialog logs its action and parameters and is cancelled. */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Facebook {
	public static final String TAG = "Facebook";

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		StringBuilder text = new StringBuilder(appId).append(' ').append(action);
		for (String key : parameters.keySet())
			text.append(' ').append(key).append('=').append(parameters.get(key));
		Log.i(TAG, text.toString());
		listener.onCancel();
	}
}
