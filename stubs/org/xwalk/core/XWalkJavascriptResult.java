// Plain stand-in for the Crosswalk web engine's XWalkJavascriptResult, written from the app's
// callers: the answer to a JavaScript dialog, of which the app only ever cancels.
package org.xwalk.core;

/**
 * Crosswalk's interface also has confirm methods, left out here.
 */
public interface XWalkJavascriptResult {
	void cancel();
}
