package org.gc.ar.drawer;

/**
 * A tap on the HUD.
 */
class ClickEvent extends UIEvent {

	public ClickEvent() {
		type = CLICK;
	}
}
