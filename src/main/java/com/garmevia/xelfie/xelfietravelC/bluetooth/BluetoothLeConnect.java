package com.garmevia.xelfie.xelfietravelC.bluetooth;

import android.bluetooth.BluetoothGattCallback;

/**
 * A slot's GATT connection. MainActivity keeps one per slot and stops those that have a listener.
 */
public class BluetoothLeConnect {

    /**
     * The connection's listener; null until a connection is made.
     */
    public BluetoothGattCallback mListener;

    /**
     * Ends the connection and drops its listener.
     */
    public void stop() {
        mListener = null;
    }
}
