// Plain stand-in for the Crosswalk web engine's XWalkUIClient, written from the app's callers. By
// default no JavaScript dialog is handled.
package org.xwalk.core;

import android.graphics.Bitmap;

public class XWalkUIClient {
	public XWalkUIClient(XWalkView view) {
	}

	public void onReceivedIcon(XWalkView view, String url, Bitmap icon) {
	}

	public boolean onJsAlert(XWalkView view, String url, String message,
			XWalkJavascriptResult result) {
		return false;
	}

	public boolean onJsConfirm(XWalkView view, String url, String message,
			XWalkJavascriptResult result) {
		return false;
	}

	public boolean onJsPrompt(XWalkView view, String url, String message,
			String defaultValue, XWalkJavascriptResult result) {
		return false;
	}
}
