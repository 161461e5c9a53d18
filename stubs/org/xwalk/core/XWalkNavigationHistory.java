// Plain stand-in for the Crosswalk web engine's XWalkNavigationHistory, written from the app's
// callers. It moves through the list of pages kept by its XWalkView.
package org.xwalk.core;

public class XWalkNavigationHistory {
	public enum Direction {
		BACKWARD, FORWARD
	}

	private final XWalkView mView;

	XWalkNavigationHistory(XWalkView view) {
		mView = view;
	}

	public boolean canGoBack() {
		return mView.mIndex > 0;
	}

	public boolean canGoForward() {
		return mView.mIndex < mView.mHistory.size() - 1;
	}

	public void navigate(Direction direction, int steps) {
		int index = mView.mIndex + (direction == Direction.BACKWARD ? -steps : steps);
		// Only the index moves; no page loads, unlike Crosswalk.
		mView.mIndex = Math.max(0, Math.min(index, mView.mHistory.size() - 1));
	}
}
