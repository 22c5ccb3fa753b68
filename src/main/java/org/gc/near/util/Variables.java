/*
 * Holds shared service endpoints and network timing values; the URL fields are static but not
 * final, so any class can reassign them at run time.
 */
package org.gc.near.util;

public class Variables {
	
	public static String AR_POI_BASE_URL = "http://m.nearpoi.example/poi_metro_ar.php?";
	public static String JSON_POI_BASE_URL = "http://m.nearpoi.example/poi_metro.php?radius=20000";
	public static String GOOGLE_API_BASE_URL = "http://maps.google.com/maps/api/geocode/json?sensor=true";
	/**
	 * Ends with the address parameter, so callers append the street text directly.
	 */
	public static String GOOGLE_API_BASE_URL_STREET_TO_LATLON = "http://maps.google.com/maps/api/geocode/json?sensor=true&address=";
	
	/*
	 * timeout connessione e socket
	 * */
	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int SOCKET_TIMEOUT = 10000;
	
	public static int MAX_WAITING_TIME = 12;
}
