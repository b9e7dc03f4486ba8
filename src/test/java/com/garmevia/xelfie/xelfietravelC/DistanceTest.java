/*
 * Checks on plain objects, without the Android runtime, that the Kalman filter converges smoothly.
 * It also checks that GenericBeacon's distance takes the power-10 branch below a ratio of 1 and
 * the antenna model from 1 up, with and without filtering.
 */
package com.garmevia.xelfie.xelfietravelC;

import com.garmevia.xelfie.xelfietravelC.beacon.GenericBeacon;
import com.garmevia.xelfie.xelfietravelC.constants.RPiEmbeddedAntennaConstants;
import com.garmevia.xelfie.xelfietravelC.filter.KalmanFilter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DistanceTest {

    /** The antenna model's distance for an unfiltered RSSI; RangingTest reads it too. */
    static double model(double rssi) {
        // Assumes a reference power of -59; for -70 the ratio is 70 / 59, about 1.186.
        return 0.89976 * Math.pow(rssi / -59.0, 7.7095) + 0.111;
    }

    @Test
    public void kalmanFilterStartsAtTheFirstSampleAndSmoothsTheRest() {
        KalmanFilter filter = new KalmanFilter();
        assertEquals(-70, filter.applyFilter(-70), 0);
        double first = filter.applyFilter(-50);
        assertTrue(first > -70 && first < -50);

        double estimate = first;
        for (int i = 0; i < 50; i++) {
            double next = filter.applyFilter(-50);
            // Repeated -50 samples must approach from below without overshooting.
            assertTrue(next >= estimate && next <= -50);
            estimate = next;
        }
        assertEquals(-50, estimate, 0.1);
        // The gain has settled: one outlier moves the estimate less than the first step did.
        assertTrue(estimate - filter.applyFilter(-70) < first + 70);
    }

    @Test
    public void distanceFollowsTheAntennaModelFromTheFilteredRssi() {
        GenericBeacon beacon = new GenericBeacon("AA:BB:CC:DD:EE:01", -59);
        beacon.setMeasurementDeviceConstants(new RPiEmbeddedAntennaConstants());
        beacon.setRssi(-50);
        // -50 over -59 is about 0.847, below 1, so the antenna constants play no part.
        assertEquals(Math.pow(50 / 59.0, 10), beacon.getDistance(), 1e-9);
        beacon.setRssi(-59);
        // A ratio of exactly 1 takes the model branch, giving A + C.
        assertEquals(0.89976 + 0.111, beacon.getDistance(), 1e-9);
        beacon.setRssi(-70);
        assertEquals(model(-70), beacon.getDistance(), 1e-9);

        beacon.setRssiFilter(new KalmanFilter());
        beacon.setRssi(-59);
        beacon.setRssi(-80);
        // The new filter starts at -59, so the filtered value lies between the two readings, and
        // its distance lies between theirs.
        assertTrue(beacon.getDistance() > model(-59) && beacon.getDistance() < model(-80));
    }
}
