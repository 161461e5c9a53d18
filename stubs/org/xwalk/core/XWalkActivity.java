// Plain stand-in for the Crosswalk web engine's XWalkActivity, written from the app's callers.
// There is no engine to start: onXWalkReady() is called once, when the activity first resumes.
package org.xwalk.core;

import android.app.Activity;

public abstract class XWalkActivity extends Activity {
	private boolean mReadyCalled = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (!mReadyCalled) {
			mReadyCalled = true;
			onXWalkReady();
		}
	}

	protected abstract void onXWalkReady();

	/**
	 * Never called here, unlike Crosswalk, whose setup can fail.
	 */
	protected void onXWalkFailed() {
	}
}
