/*
 * A mutable place: latitude and longitude in degrees, altitude in metres, all three starting at 0.
 */
package org.gc.ar.reality;

/**
 * A point on the earth: latitude and longitude in degrees, altitude in metres.
 */
public class PhysicalPlace {

	private double latitude;
	private double longitude;
	private double altitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * Copies pl's three values into this object, so later changes to pl leave this place as it is.
	 */
	public void setTo(PhysicalPlace pl) {
		this.latitude = pl.latitude;
		this.longitude = pl.longitude;
		this.altitude = pl.altitude;
	}
}
