// Plain stand-in for the Crosswalk web engine's XWalkDownloadListener, written from the app's
// callers.
package org.xwalk.core;

import android.content.Context;

public abstract class XWalkDownloadListener {
	public XWalkDownloadListener(Context context) {
	}

	public abstract void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength);
}
