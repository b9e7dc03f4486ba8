package com.garmevia.xelfie.xelfietravelC.filter;

/**
 * One-dimensional Kalman filter over RSSI samples.
 *
 */
public class KalmanFilter implements RssiFilter {

	/**
	 * How far the true RSSI is expected to drift between two samples.
	 */
	private static final double PROCESS_NOISE = 0.125;
	/**
	 * Variance of a single RSSI reading.
	 */
	private static final double MEASUREMENT_NOISE = 4.0;

	private double estimate;
	private double errorCovariance;
	private boolean initialized = false;

	/**
	 * The first sample sets the estimate. Each later one moves it towards the sample by the Kalman
	 * gain, and the error covariance shrinks accordingly.
	 */
	@Override
	public double applyFilter(double rssi) {
		if (!initialized) {
			estimate = rssi;
			errorCovariance = MEASUREMENT_NOISE;
			initialized = true;
			return estimate;
		}
		double predictedCovariance = errorCovariance + PROCESS_NOISE;
		double gain = predictedCovariance / (predictedCovariance + MEASUREMENT_NOISE);
		estimate = estimate + gain * (rssi - estimate);
		errorCovariance = (1 - gain) * predictedCovariance;
		return estimate;
	}

}
