/*
 * Maps one input event to a direction code (UP, LEFT, RIGHT, DOWN, CENTER) or -1. Only events
 * whose source carries the dpad bits are examined. Hat-axis motion events and dpad key events are
 * then translated. The result is also kept in a field that each accepted call overwrites.
 */
package com.meldatia.app.iplaypro;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class Dpad {

	/**
	 * Reset for each event, so an event that matches no direction returns -1.
	 */
	int directionPressed = -1;
	
	// Dpad directions
	final static int UP = 0;     
	final static int LEFT = 1;
	final static int RIGHT = 2;
	final static int DOWN = 3;
	final static int CENTER = 4;
	
	public int getDirectionPressed(InputEvent event) {

		if (!isDpadDevice(event)) {
			return -1;
		}
		// Cleared only after the source check passes, so a rejected event returns -1 without
		// touching the field.
		directionPressed = -1;

		if (event instanceof MotionEvent) {
			
			MotionEvent me = (MotionEvent) event;
			float xaxis = me.getAxisValue(MotionEvent.AXIS_HAT_X);
			float yaxis = me.getAxisValue(MotionEvent.AXIS_HAT_Y);
					
			// Horizontal is tested before vertical, so a diagonal with x=-1 and y=1 reports LEFT.
			// Float.compare needs exactly -1 or 1, so a partial value such as 0.5 falls through
			// and leaves -1.
			if (Float.compare(xaxis, -1.0f) == 0) {
				directionPressed = LEFT;
			}
			else if (Float.compare(xaxis, 1.0f) == 0) {
				directionPressed = RIGHT;
			}
			else if (Float.compare(yaxis, -1.0f) == 0) {
				directionPressed = UP;
			}
			else if (Float.compare(yaxis, 1.0f) == 0) {
				directionPressed = DOWN;
			}
		}

		else if (event instanceof KeyEvent) {
			KeyEvent ke = (KeyEvent) event;
			if (ke.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				directionPressed = LEFT;
			}
			else if (ke.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				directionPressed = RIGHT;
			}
			else if (ke.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
				directionPressed = UP;
			}
			else if (ke.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
				directionPressed = DOWN;
			}
			else if (ke.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
				// CENTER can only come from a key event, because the motion branch never assigns
				// it.
				directionPressed = CENTER;
			}
		}

		return directionPressed;
	}	
	
	/**
	 * Checks the event source against the dpad source bits
	 * @param event
	 * @return true when the source has all dpad bits set, false otherwise
	 */
	public static boolean isDpadDevice(InputEvent event) {

		if ((event.getSource() & InputDevice.SOURCE_DPAD)
				== InputDevice.SOURCE_DPAD) {
			return true;
		} else {
			return false;
		}
	}

}
