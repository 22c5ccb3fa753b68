/*
 * Holds an event type code compared with CLICK or KEY.
 */
package org.gc.ar.drawer;

class UIEvent {

	public static int CLICK = 0;
	public static int KEY = 1;

	public int type;
}
