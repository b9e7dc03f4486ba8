/*
 * Holds the state of one scanned device: names, MAC, signal strength, proximity, averaging
 * counters, battery and click bookkeeping, and saved view positions. It has no behaviour beyond
 * getters and setters. Several fields are also public or package-private, so callers may change
 * them directly as well as through the accessors. Every String field starts as an empty string
 * rather than null, so a fresh item can be compared with equals without a null check.
 */
package com.garmevia.xelfie.xelfietravelC.main;

import java.util.ArrayList;

/**
 * 디바이스 정보 객체
 *
 */
public class DeviceItem {
    /**
     * ScanActivity stores the advertised name here with "Travel" replaced by "Xelfie", so "Travel
     * 012" becomes "Xelfie 012".
     */
    private String DeviceName = "";
    private String NewdeviceName = "";
    /**
     * MAC address; ScanActivity uses it as the identity key when checking for duplicates and
     * already-connected devices.
     */
    private String DeviceMac = "";
    private float DeviceRssi = 0.0f;
    private int DeviceIndex = 0;
    private String DeviceDistance = "";
    /**
     * ScanActivity sets it once, from the RSSI of the first report for this MAC, and does not
     * refresh it on later reports.
     */
    private int DeviceProximity = 0;
    private long PrevTime = 0;
    private float Avg = 0f;
    private int AvgCount = 0;
    private float LastRssi = 0f;
    /**
     * ScanActivity fills it with the advertised name minus "Travel" and all spaces, so "Travel
     * 012" gives "012"; it is also the default nickname in the connect dialog.
     */
    private String DeviceNumber = "";
    private long ReceiveTime = 0;
    /**
     * Public as well as exposed by accessors, so a direct write and setClickBeforeTime change the
     * same value.
     */
    public long clickBeforeTime = 0;
    /**
     * Defaults to 1.5f until setNearThreshold overrides it.
     */
    private float nearThreshold = 1.5f;
    public int countJompRack =0;
    public String beaconBeforeId = "";
    private String batteryValue = "";
    public int batterCheckTime = 0;
    /**
     * Public and created once per item, so callers append to this list in place rather than
     * replacing it.
     */
    public ArrayList<Double> arrDistance = new ArrayList<>();
    /**
     * These package-private counters are separate from the Avg and AvgCount pair exposed through
     * getAvg and getAvgCount.
     */
    int avgSum=0, avgCount=0;

    /**
     * Starts false; only setDeviceConnected changes it.
     */
    private boolean DeviceConnected = false;

    /**
     * Both start at 0 and change only through setBeforeImgTop and setBeforeTextviewTop.
     */
    private int beforeImgTop = 0;
    private int beforeTextviewTop = 0;

    public int clickCount = 0;

    public long getClickBeforeTime() {
        return clickBeforeTime;
    }

    public void setClickBeforeTime(long clickBeforeTime) {
        this.clickBeforeTime = clickBeforeTime;
    }

    public int getBeforeTextviewTop() {
        return beforeTextviewTop;
    }

    public void setBeforeTextviewTop(int beforeTextviewTop) {
        this.beforeTextviewTop = beforeTextviewTop;
    }

    public int getBeforeImgTop() {
        return beforeImgTop;
    }

    public void setBeforeImgTop(int beforeImgTop) {
        this.beforeImgTop = beforeImgTop;
    }

    public int getBatterCheckTime() {
        return batterCheckTime;
    }

    public void setBatterCheckTime(int batterCheckTime) {
        this.batterCheckTime = batterCheckTime;
    }

    public String getBatteryValue() {
        return batteryValue;
    }

    public void setBatteryValue(String batteryValue) {
        this.batteryValue = batteryValue;
    }

    public String getBeaconBeforeId() {
        return beaconBeforeId;
    }

    public void setBeaconBeforeId(String beaconBeforeId) {
        this.beaconBeforeId = beaconBeforeId;
    }

    public float getNearThreshold() {
        return nearThreshold;
    }

    public void setNearThreshold(float nearThreshold) {
        this.nearThreshold = nearThreshold;
    }

    public String getNewdeviceName() {
        return NewdeviceName;
    }

    public void setNewdeviceName(String newdeviceName) {
        NewdeviceName = newdeviceName;
    }

    public long getReceiveTime() {
        return ReceiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        ReceiveTime = receiveTime;
    }

    public String getDeviceNumber() {
        return DeviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        DeviceNumber = deviceNumber;
    }


    public float getLastRssi() {
        return LastRssi;
    }

    public void setLastRssi(float lastRssi) {
        LastRssi = lastRssi;
    }

    public float getAvg() {
        return Avg;
    }

    public void setAvg(float avg) {
        Avg = avg;
    }

    public int getAvgCount(){
        return AvgCount;
    }

    public void setAvgCount(int avgCount){
        this.AvgCount = avgCount;
    }

    public long getPrevTime() {
        return PrevTime;
    }

    public void setPrevTime(long prevTime) {
        this.PrevTime = prevTime;
    }

    public String getDeviceDistance() {
        return DeviceDistance;
    }

    public void setDeviceDistance(String deviceDistance) {
        DeviceDistance = deviceDistance;
    }

    public int getDeviceProximity() {
        return DeviceProximity;
    }

    public void setDeviceProximity(int deviceProximity) {
        DeviceProximity = deviceProximity;
    }

    public int getDeviceIndex() {
        return DeviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        DeviceIndex = deviceIndex;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getDeviceMac() {
        return DeviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        DeviceMac = deviceMac;
    }

    public float getDeviceRssi() {
        return DeviceRssi;
    }

    public void setDeviceRssi(float deviceRssi) {
        DeviceRssi = deviceRssi;
    }

    public boolean isDeviceConnected() {
        return DeviceConnected;
    }

    public void setDeviceConnected(boolean deviceConnected) {
        DeviceConnected = deviceConnected;
    }
}
