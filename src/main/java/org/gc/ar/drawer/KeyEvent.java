package org.gc.ar.drawer;

/**
 * A key pressed in the AR view.
 */
class KeyEvent extends UIEvent {

	public int keyCode;

	public KeyEvent(int keyCode) {
		type = KEY;
		this.keyCode = keyCode;
	}
}
