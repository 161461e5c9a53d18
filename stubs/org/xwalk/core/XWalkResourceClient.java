// Plain stand-in for the Crosswalk web engine's XWalkResourceClient, written from the app's
// callers. The defaults do nothing and let every URL load.
package org.xwalk.core;

public class XWalkResourceClient {
	public XWalkResourceClient(XWalkView view) {
	}

	public void onProgressChanged(XWalkView view, int progressInPercent) {
	}

	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		return false;
	}

	public void onReceivedLoadError(XWalkView view, int errorCode, String description,
			String failingUrl) {
	}
}
