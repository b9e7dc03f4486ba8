package com.garmevia.xelfie.xelfietravelC.constants;

/**
 * Distance model of the receiving antenna: at or beyond the reference power, the distance is
 * A * ratio^B + C, where ratio is the RSSI over the reference power. The figures are those of
 * MainActivity.calculateAccuracy.
 */
public class RPiEmbeddedAntennaConstants {

    public double getA() {
        return 0.89976;
    }

    public double getB() {
        return 7.7095;
    }

    public double getC() {
        return 0.111;
    }
}
