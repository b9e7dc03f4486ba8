/*
 * Provides static helpers that share no state. They map null or empty strings to an empty string,
 * append timestamped lines to a log file on external storage and read the app's version name. They
 * also estimate distance from an averaged RSSI, bucket that distance into a proximity code and
 * apply a locale to a Resources object. rssiToDistance's output is meant to be passed to
 * dviceProximity.
 */
package com.garmevia.xelfie.xelfietravelC.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    /**
     * Returns "" for null or empty input and returns the same string otherwise.
     */
    public static String nvl(String str) {

        try {

            if (str == null || str.length() == 0)
                return "";
            return str;
        }
        catch (Exception e){ return "";}
    }

    /**
     * Reads the whole existing file into memory, appends one timestamped line and rewrites the
     * entire file, so each call costs time in proportion to the file's size. A missing file makes
     * the read fail quietly, so the buffer starts empty and the file is created by the write.
     */
    public static void LogSave(Context con, String LOG_TAG, String val) {


        long time = System.currentTimeMillis();
        // The pattern kk gives hours 1 to 24, so midnight prints as 24 rather than 00.
        final SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        String dayStr = dayTime.format(new Date(time));

        // Each LOG_TAG gets its own file, LOG_TAG.txt, in the Xelfie_Travel_Log folder at the root
        // of external storage.
        String logSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        logSdPath = logSdPath + "/Xelfie_Travel_Log";

        File dirPath = new File(logSdPath);
        if (!dirPath.exists())
            dirPath.mkdirs();

        File saveFile;
        saveFile = new File(logSdPath + "/" + LOG_TAG + ".txt");

        FileOutputStream fos = null;

        StringBuffer buffer = new StringBuffer();

        try {

            BufferedReader fis = new BufferedReader(new FileReader(saveFile));
            String str = null;

            while ((str = fis.readLine()) != null) {
                buffer.append(str);

                buffer.append("\n");
            }
            fis.close();
        } catch (IOException e) {
        }

        buffer.append(dayStr + " : " + val).append("\n");

        try {
            fos = new FileOutputStream(saveFile);
            // getBytes uses the platform's default charset.
            fos.write(buffer.toString().getBytes());
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the manifest versionName, or "" when the package lookup fails.
     */
    public static String getVersion(Context context)
    {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Divides the RSSI by -59 and raises the ratio to the 10th power below 1, or to the 7th power
     * at 1 or above. For example, -50 gives 0.8475^10 ≈ 0.19 and -59 gives 1.0. Similarly, -70
     * gives 1.186^7 ≈ 3.31, and an RSSI of 0 gives 0.
     */
    public static double rssiToDistance(double averageRssi){

        double distance;
        int txPower = -59;

        double ratio = averageRssi*1.0/txPower;
        if(ratio < 1.0) {
            distance =  Math.pow(ratio,10);
        }
        else {
            distance =   Math.pow(ratio,7);
        }
        return distance;
    }

    /**
     * Below 0.5 gives IMMEDIATE, above 0.5 up to 3 gives NEAR, and above 3 gives FAR. Exactly 0.5
     * and NaN fail every test and fall to the else branch, which also returns IMMEDIATE. For
     * example, 0.19 gives IMMEDIATE and 3.31 gives FAR.
     */
    public static int dviceProximity(double distance){
        int deviceProximity;

        if(distance <0 || distance <0.5)
        {
            deviceProximity = CommonInfo.IMMEDIATE;
        }
        else if(distance > 0.5 && distance <= 3)
        {
            deviceProximity = CommonInfo.NEAR;
        }
        else if(distance > 3)
        {
            deviceProximity = CommonInfo.FAR;
        }
        else
        {
            deviceProximity = CommonInfo.IMMEDIATE;
        }

        Log.d("dviceProximity",Integer.toString(deviceProximity));

        return deviceProximity;
    }

    /**
     * Uses the same thresholds and logging as dviceProximity, so both return the same code for
     * every distance.
     */
    public static int dviceProximityOnlyScan(double distance) {
        int deviceProximity;

        if(distance <0 || distance <0.5)
        {
            deviceProximity = CommonInfo.IMMEDIATE;
        }
        else if(distance > 0.5 && distance <= 3)
        {
            deviceProximity = CommonInfo.NEAR;
        }
        else if(distance > 3)
        {
            deviceProximity = CommonInfo.FAR;
        }
        else
        {
            deviceProximity = CommonInfo.IMMEDIATE;
        }

        Log.d("dviceProximity",Integer.toString(deviceProximity));

        return deviceProximity;

    }

    /**
     * Changes the locale in this Resources object's configuration. Screens already showing text
     * keep their old strings until they are recreated, which is why SettingActivity restarts
     * itself after calling this.
     */
    public static void setLocale(String lang, Resources resources) {

        Locale myLocale = new Locale(lang);
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = myLocale;
        resources.updateConfiguration(conf, dm);

    }
}
