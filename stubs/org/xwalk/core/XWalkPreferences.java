// Plain stand-in for the Crosswalk web engine's XWalkPreferences, written from the app's callers.
// Values are only kept in a static map.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
	public static final String ANIMATABLE_XWALK_VIEW = "animatable-xwalk-view";
	public static final String JAVASCRIPT_CAN_OPEN_WINDOW = "javascript-can-open-window";

	private static final Map<String, Boolean> sValues = new HashMap<String, Boolean>();

	/**
	 * Nothing reads these, so no engine setting changes.
	 */
	public static void setValue(String key, boolean value) {
		sValues.put(key, value);
	}
}
