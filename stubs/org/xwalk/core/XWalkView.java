// Plain stand-in for the Crosswalk web engine's XWalkView, written from the app's callers. It draws
// and fetches nothing: load() only records the page in a back/forward history and reports 100%.
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class XWalkView extends FrameLayout {
	final List<String> mHistory = new ArrayList<String>();
	int mIndex = -1;
	private final XWalkNavigationHistory mNavigationHistory = new XWalkNavigationHistory(this);
	private final XWalkSettings mSettings = new XWalkSettings();
	private XWalkUIClient mUIClient;
	private XWalkResourceClient mResourceClient;
	private XWalkDownloadListener mDownloadListener;

	public XWalkView(Context context) {
		super(context);
	}

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The content argument is ignored, unlike Crosswalk, which shows given content in place of
	 * fetching the URL.
	 */
	public void load(String url, String content) {
		// A new page after going back drops the forward entries, like a browser.
		while (mHistory.size() > mIndex + 1)
			mHistory.remove(mHistory.size() - 1);
		mHistory.add(url);
		mIndex = mHistory.size() - 1;
		// Progress jumps straight to 100; the UI client, icon and download callbacks are never
		// called.
		if (mResourceClient != null)
			mResourceClient.onProgressChanged(this, 100);
	}

	public String getUrl() {
		return mIndex >= 0 ? mHistory.get(mIndex) : null;
	}

	public XWalkNavigationHistory getNavigationHistory() {
		return mNavigationHistory;
	}

	public XWalkSettings getSettings() {
		return mSettings;
	}

	public void setUIClient(XWalkUIClient client) {
		mUIClient = client;
	}

	public XWalkUIClient getUIClient() {
		return mUIClient;
	}

	public void setResourceClient(XWalkResourceClient client) {
		mResourceClient = client;
	}

	public XWalkResourceClient getResourceClient() {
		return mResourceClient;
	}

	public void setDownloadListener(XWalkDownloadListener listener) {
		mDownloadListener = listener;
	}

	public XWalkDownloadListener getDownloadListener() {
		return mDownloadListener;
	}

	public Bitmap getFavicon() {
		return null;
	}

	public void pauseTimers() {
	}

	public void resumeTimers() {
	}

	public void onHide() {
	}

	public void onShow() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void stopLoading() {
	}
}
