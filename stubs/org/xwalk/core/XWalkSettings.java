// Plain stand-in for the Crosswalk web engine's XWalkSettings, written from the app's callers. It
// only keeps the values it is given.
package org.xwalk.core;

public class XWalkSettings {
	private boolean mLoadWithOverviewMode;
	private boolean mUseWideViewPort;
	private boolean mJavaScriptEnabled;
	private boolean mSupportZoom;
	private boolean mBuiltInZoomControls;

	public void setLoadWithOverviewMode(boolean value) {
		mLoadWithOverviewMode = value;
	}

	public void setUseWideViewPort(boolean value) {
		mUseWideViewPort = value;
	}

	/**
	 * Kept only; no script ever runs here, whatever the value.
	 */
	public void setJavaScriptEnabled(boolean value) {
		mJavaScriptEnabled = value;
	}

	public void setSupportZoom(boolean value) {
		mSupportZoom = value;
	}

	public void setBuiltInZoomControls(boolean value) {
		mBuiltInZoomControls = value;
	}
}
