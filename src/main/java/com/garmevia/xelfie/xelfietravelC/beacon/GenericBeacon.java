package com.garmevia.xelfie.xelfietravelC.beacon;

import com.garmevia.xelfie.xelfietravelC.constants.RPiEmbeddedAntennaConstants;
import com.garmevia.xelfie.xelfietravelC.filter.RssiFilter;

/**
 * One registered tag: its RSSI, passed through its filter, and the distance worked out from it.
 */
public class GenericBeacon {

    private String macAddress;
    /**
     * The RSSI measured at 1 m.
     */
    private int txPower;
    private RPiEmbeddedAntennaConstants measurementDeviceConstants;
    private RssiFilter rssiFilter;
    private double rssi;

    public GenericBeacon(String macAddress, int txPower) {
        this.macAddress = macAddress;
        this.txPower = txPower;
    }

    public void setMeasurementDeviceConstants(RPiEmbeddedAntennaConstants measurementDeviceConstants) {
        this.measurementDeviceConstants = measurementDeviceConstants;
    }

    public void setRssiFilter(RssiFilter rssiFilter) {
        this.rssiFilter = rssiFilter;
    }

    /**
     * Keeps the sample as filtered by the filter, when one is set.
     */
    public void setRssi(float rssi) {
        this.rssi = rssiFilter != null ? rssiFilter.applyFilter(rssi) : rssi;
    }

    /**
     * Metres, in the same shape as MainActivity.calculateAccuracy: ratio^10 below a ratio of 1,
     * otherwise the antenna's A * ratio^B + C.
     */
    public double getDistance() {
        double ratio = rssi / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return measurementDeviceConstants.getA() * Math.pow(ratio, measurementDeviceConstants.getB())
                + measurementDeviceConstants.getC();
    }
}
