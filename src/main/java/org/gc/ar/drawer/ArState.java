package org.gc.ar.drawer;

import org.gc.ar.data.JsonParser;

/**
 * Stato della vista AR: raggio e inizio dell'area dei marker (in km, come stringhe), marker caricati.
 */
public class ArState {

	public static int NOT_STARTED = 0;
	public static int DONE = 1;

	/** km */
	public String radius = "5";
	/** km, sopra 0: OptionsActivity ne prende il logaritmo */
	public String start = "0.1";
	public JsonParser jLayer = new JsonParser();
	public int nextLStatus = NOT_STARTED;
	public boolean detailsView = false;
}
