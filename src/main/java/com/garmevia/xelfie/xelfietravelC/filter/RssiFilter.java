package com.garmevia.xelfie.xelfietravelC.filter;

/**
 * RSSI Filter Interface.
 *
 */
public interface RssiFilter {

	/**
	 * Takes one RSSI sample and returns the filtered value.
	 */
	double applyFilter(double rssi);

}
