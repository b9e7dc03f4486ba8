/*
 * Shows up to five registered luggage beacons as icons in a near row, a far row and a row of small
 * slot buttons, and raises alarms when a beacon is first heard or goes silent. The AltBeacon
 * ranging callback stores each registered device's RSSI, receive time, battery byte and press
 * state in mDeviceList. It then moves drawing and alarms to the main thread through runOnUiThread
 * and mHandler. A one-second timer posts CONNECT_CHECK so checkTime can mark devices that have
 * been silent too long as UNKNOWN and start a disconnect alarm. Devices are stored in
 * SharedPreferences under keys numbered from 1, and the whole store is rewritten after each rename
 * or delete so that list position, slot index and getDeviceIndex() - 1 stay equal.
 */
package com.garmevia.xelfie.xelfietravelC.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.xelfie.xelfietravelC.R;
import com.garmevia.xelfie.xelfietravelC.beacon.GenericBeacon;
import com.garmevia.xelfie.xelfietravelC.bluetooth.BluetoothLeConnect;
import com.garmevia.xelfie.xelfietravelC.constants.RPiEmbeddedAntennaConstants;
import com.garmevia.xelfie.xelfietravelC.db.PreferenceDB;
import com.garmevia.xelfie.xelfietravelC.filter.KalmanFilter;
import com.garmevia.xelfie.xelfietravelC.scale.ScalableLayout;
import com.garmevia.xelfie.xelfietravelC.scan.ScanActivity;
import com.garmevia.xelfie.xelfietravelC.setup.SettingActivity;
import com.garmevia.xelfie.xelfietravelC.util.CommonInfo;
import com.garmevia.xelfie.xelfietravelC.util.CommonUtil;
import com.garmevia.xelfie.xelfietravelC.views.ToastCustom;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Acts as the beacon service consumer, the speech engine's init listener, the text watcher for the
 * rename field in the slot dialog, and a click listener for the settings button.
 */
public class MainActivity extends Activity implements BeaconConsumer,TextToSpeech.OnInitListener, TextWatcher, View.OnClickListener{

    private final static String TAG ="myLog";
    private static final int REQUEST_ENABLE_BT = 1;

    private static final int REQUEST_DEVICE = 2;

    /**
     * Created in setBeaconManager during Init and bound in ScanStart, so it must exist before
     * onCreate reaches ScanStart.
     */
    private BeaconManager beaconManager;
    private Button add_button;
    private ImageView near_suitcase1, near_suitcase2, near_suitcase3, near_suitcase4, near_suitcase5,
            far_suitcase1, far_suitcase2, far_suitcase3, far_suitcase4, far_suitcase5;
    private TextView near_suitcase_text1, near_suitcase_text2, near_suitcase_text3, near_suitcase_text4, near_suitcase_text5,
            far_suitcase_text1, far_suitcase_text2, far_suitcase_text3, far_suitcase_text4, far_suitcase_text5;

    private ScalableLayout near_layout;
    private ImageButton imgbtnSetup;

    private Button add_view;
    private TextView min_suitcase_text1, min_suitcase_text2, min_suitcase_text3, min_suitcase_text4, min_suitcase_text5;
    private ImageView min_suitcase1, min_suitcase2, min_suitcase3, min_suitcase4, min_suitcase5;
    /**
     * delMac, delName, delNumber and delIndex hold a snapshot of the slot whose button was
     * pressed; the delete confirmation reads these fields later, not the list.
     */
    private String delMac =  "";
    private String delName =  "";
    private String delNumber =  "";
    private String beaconDevieName =  "";
    private String beaconDevieMac = "";
    private String beaconDevieRSSI =  "";

    /**
     * Text size of pop_title_text in pixels, read once after the first layout by setScalableSize
     * and passed to ScanActivity; it stays 0 until then.
     */
    private int POP_TITLE_SIZE =  0;
    private int delIndex =  0;

    /**
     * Built by the no-argument setAlarm with one stream; the three ids are the results of
     * SoundPool.load and stay 0 if loading throws.
     */
    private SoundPool mSoundPool;
    private int mConnectSoundId =  0;
    private int mDisConnectSoundId =  0;
    private int mClickSoundId =  0;

    private Button min_suitcase_del_btn1, min_suitcase_del_btn2, min_suitcase_del_btn3, min_suitcase_del_btn4, min_suitcase_del_btn5;
    private BroadcastReceiver broadcastReceiver;
    private TextView pop_title_text;
    private TextView txtAlarmMsg;
    private int readRssiCnt =  0;

    /**
     * Drawable ids indexed by slot 0–4, filled at the end of declearView; viewSuitcase picks from
     * them by slot.
     */
    int[] arrMinImgValue;
    int[] arrBigImgValue;
    int[] arrLowBatteryImgValue;
    private  TextView test_text;
    /**
     * View arrays indexed by slot 0–4. Slot i shows the device at mDeviceList position i, and the
     * Sort procedures reach these arrays with getDeviceIndex() - 1.
     */
    ImageView[] arrImageViewNearSuitcase;
    ImageView[] arrImageViewFarSuitcase;
    TextView[] arrTextViewNearSuitcase;
    TextView[] arrTextViewFarSuitcase;
    ImageView[] arrImageViewBeaconMin;
    TextView[] arrTextViewBeaconMin;
    Button[] arrBtnBaeconMin;
    /**
     * One connection object per slot; declearBlueToothConnect creates five, and ScanStop replaces
     * one by appending a new object at the end.
     */
    private ArrayList<BluetoothLeConnect> arrBluetoothLeConnect;
    private IntentFilter intentFilter;
    AlertDialog dialog;
    View dialogView;
    EditText editInputNewName;

    private int beaconTypeCode, beaconPacketCount;
    private String beaconParserIdentifier, beaconToString, beaconGetId2, beaconGetData;
    private int countGetRssi = 0;
    /**
     * Static, so it is shared by every instance of the activity; powerWakeLock leaves it null
     * again after each use.
     */
    private static PowerManager.WakeLock sCpuWakeLock;

    /**
     * Counts the steps of the current startAlarm sequence; it reaches 2 and is reset to 0 when the
     * sequence ends.
     */
    int countVibration =  0;
    int countAlarm =  0;
    /**
     * -1 means no baseline yet; the first call of the matching Sort method stores the row count it
     * sees then.
     */
    private int nearMaxCountTemp =  -1;
    private int farMaxCountTemp =  -1;

    /**
     * Read from preferences in onCreate, defaulting to 0 when nothing is stored.
     */
    private float NEAR =  0;
    private float FAR =  0;

    private long mBackPressedTime = 0L;
    /**
     * Time in ms of the last alarm that setAlarm let through, 0 before the first; the 3000 ms gap
     * is measured from it.
     */
    long beforeTime =  0;
    long clickBeforeTime =  0;

    // 언어셋 관련.
    int languageMode;
    /**
     * Display name of the default locale's language, compared with the Korean language name in
     * setLocalLangauge.
     */
    public static String currcentLanguage ="";
    /**
     * Result of setLocalLangauge; message builders, playTTS and the dialogs branch on it. Static,
     * so every instance shares it.
     */
    public static int settingLocalLanguageMode = 0;

    // 스캔 
    private volatile boolean beaconScanStop = false;
    private boolean isConnected = false;
    private boolean isDisConnected = false;
    /**
     * True from setAlarm until the startAlarm sequence ends; while it is set, ALARM_START messages
     * and press handling are skipped.
     */
    private boolean isRunningAlarm = false;
    private Vibrator vibrator;
    private boolean isVibrator = false;
    private TextToSpeech myTTS;
    boolean checkClickAnimation = false;
    /**
     * Registered devices in slot order, at most five because the add button refuses a sixth. The
     * ranging callback and setDeviceDel both change it while holding the activity's lock.
     */
    private List<DeviceItem> mDeviceList = new ArrayList<>();
    /**
     * Collects every sighting with "Travel" in its name during one ranging callback; it is handed
     * to mHandler and replaced by a new list at the end of that callback.
     */
    List<DeviceItem> DeviceListTemp = new ArrayList<DeviceItem>();

    /**
     * Parallel to mDeviceList, with one distance estimator per device; setGenericBeacon rebuilds
     * it whenever the list length changes.
     */
    private GenericBeacon[] arrGenericBeacon = null;
    Timer mRssiTimer;

    // 얼럿 다이얼로그는 어디서든 호출 가능하도록.
    public static Context context;
    ImageView imgViewAlarm;
    ImageView imgViewAlarm2;
    /**
     * Built with this during field initialisation, before onCreate runs.
     */
    PreferenceDB mPrefDB = new PreferenceDB(this);
    /**
     * List position of the slot whose dialog is open; viewDialog sets it, and the Modify and
     * Delete buttons read it.
     */
    int indexDelBtn;
    Timer checkConnectTimer;
    TimerTask checkConnectTimeTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views must be looked up before listeners are attached and before Init draws the slot
        // row.
        declearView();
        setOnClickEvent();
        // Init loads the devices and creates beaconManager, which ScanStart binds two steps later;
        // reversing these calls would bind a null manager.
        Init();
        BroadcastReceiver();
        declearBlueToothConnect();
        // Binding starts the beacon service, and onBeaconServiceConnect runs once it is connected.
        ScanStart();

        myTTS = new TextToSpeech(this,this);
        // The static context is set here; checkTime uses it, and the check timer started below
        // first fires 1 s later.
        context = this;

        SharedPreferences pref = getSharedPreferences(getString(R.string.key_device_setting), MODE_PRIVATE);
        //값 가져오기
        NEAR= pref.getFloat(getString(R.string.key_near),0);
        FAR= pref.getFloat(getString(R.string.key_far),0);
        setCheckTimer();

        currcentLanguage = Locale.getDefault().getDisplayLanguage();
        setLocalLangauge();
    }

    /**
     * Maps the stored language mode to a resource locale and to settingLocalLanguageMode. The
     * default mode follows the system language: a device whose language is shown as "한국어" gets
     * Korean, and any other language gets English. A stored mode that matches no case changes
     * nothing.
     */
    public void setLocalLangauge() {
        languageMode = mPrefDB.getIntFromPref(getString(R.string.key_language_mode));
        switch(languageMode) {
            case CommonInfo.LANGUAGE_DEFAULT:
                if(currcentLanguage.equals("한국어")) {
                    CommonUtil.setLocale("ko", this.getResources());
                    settingLocalLanguageMode = CommonInfo.LANGUAGE_KOREA;
                } else {
                    CommonUtil.setLocale("en", this.getResources());
                    settingLocalLanguageMode = CommonInfo.LANGUAGE_ENGLISH;
                }
                break;
            case CommonInfo.LANGUAGE_KOREA:
                CommonUtil.setLocale("ko", this.getResources());
                settingLocalLanguageMode = CommonInfo.LANGUAGE_KOREA;
                break;
            case CommonInfo.LANGUAGE_ENGLISH:
                CommonUtil.setLocale("en", this.getResources());
                settingLocalLanguageMode = CommonInfo.LANGUAGE_ENGLISH;
                break;
        }
    }

    /**
     * Stops and removes each connection whose listener is set. The i-- after a removal makes the
     * loop check the element that moved into position i; for example, with [A set, B set], A is
     * removed and i returns to 0 for B.
     */
    public void allScanStop() {
        for ( int i =0 ; i < arrBluetoothLeConnect.size() ; i ++ ) {
            if (arrBluetoothLeConnect.get(i).mListener != null) {
                arrBluetoothLeConnect.get(i).stop();
                arrBluetoothLeConnect.remove(i);
                i--;
            }
        }
    }

    /**
     * Runs once per alarm sequence, from the delayed step in startAlarm. The locale is reset first
     * so getString returns text in the chosen language. It builds a spoken and a written message
     * for connect or disconnect (both stay empty for any other state), posts the notification and
     * wakes the screen, then vibrates and speaks according to two separate preferences.
     */
    public void  alarmMode(DeviceItem deviceItem, int alarmState) {
        setLocalLangauge();
        String msgVoice ="";
        String msgPush ="";
        if(alarmState == CommonInfo.STATE_CONNECT) {
            msgVoice = getConnectMsg(deviceItem, CommonInfo.MODE_MSG_ALARM_VOICE);
            msgPush = getConnectMsg(deviceItem, CommonInfo.MODE_MSG_ALARM_TEXT);
        } else if (alarmState == CommonInfo.STATE_DISCONNECT){
            msgVoice = getDisConnectMsg(deviceItem, CommonInfo.MODE_MSG_ALARM_VOICE);
            msgPush = getDisConnectMsg(deviceItem, CommonInfo.MODE_MSG_ALARM_TEXT);
        }
        pushLocal(deviceItem, msgPush);
        powerWakeLock();
        boolean isVoiceSetting = mPrefDB.getBooleanFromPref(getString(R.string.key_voice_alarm));
        boolean isVibratorSetting = mPrefDB.getBooleanFromPref(getString(R.string.key_vibration_alarm));

        if(isVibratorSetting){
            startVibrator();
        }

        if(isVoiceSetting) {
            playTTS(msgVoice);
        }
    }

    private void BroadcastReceiver() {
        // Any exception while building or registering is swallowed, which leaves the activity
        // without the receiver.
        try {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Only logs; Bluetooth turning on or off changes no scan or list state.
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                            Log.d(TAG, "ON");
                        } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                            Log.d(TAG, "OFF");
                        }
                    }
                }
            };
            intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            if(intentFilter != null && broadcastReceiver != null) {
                registerReceiver(broadcastReceiver, intentFilter);
            }
        } catch(Exception e) {

        }
    }

    /**
     * Runs only if slot arrayIndex still holds this address, which guards against the list
     * changing between posting and running. Any device handled here gets proximity FAR, so it is
     * drawn in the far row.
     */
    private void beaconDataProc(String address, String rssi, int arrayIndex) {
        if(arrayIndex < mDeviceList.size() && mDeviceList.get(arrayIndex).getDeviceMac().equals(address)) {
            // The estimator set up in setGenericBeacon receives the device's latest stored RSSI
            // before its distance is read.
            arrGenericBeacon[arrayIndex].setRssi(mDeviceList.get(arrayIndex).getDeviceRssi());
            // The distance is formatted with one decimal in the default locale, so 3.456 becomes
            // "3.5"; changeFarPosition parses this text back into a number.
            mDeviceList.get(arrayIndex).setDeviceDistance(String.format("%.1f", arrGenericBeacon[arrayIndex].getDistance()));
            mDeviceList.get(arrayIndex).setDeviceProximity(CommonInfo.FAR);
            drawSuitcase(arrayIndex, mDeviceList.get(arrayIndex));
        }
    }

    public void changeNearPosition(int cnt) {
        // Row k-1 holds the left offsets used when k devices share the row; for example, two
        // devices go to 420 and 607.
        int[][] arrPosition =  new int[][] {{505}, {420, 607}, {320, 507, 694}, {220, 407, 594, 781}, {138, 326, 512, 699, 886}};
        int j = 0;
        // cnt is the number of NEAR or IMMEDIATE devices, and j counts the matched devices, so j
        // never passes cnt - 1. When cnt is 0 nothing matches, and row cnt - 1 is never read.
        for (int i = 0; i < mDeviceList.size(); i++) {
            // NEAR and IMMEDIATE are both drawn in the near row.
            if (mDeviceList.get(i).getDeviceProximity() ==  CommonInfo.NEAR || mDeviceList.get(i).getDeviceProximity() ==  CommonInfo.IMMEDIATE) {
                int nearLeftValue = arrPosition[cnt - 1][j];
                // Device index is 1-based; setNearSuitcaseItemSortProc subtracts 1 to reach the
                // slot's views. The top is fixed at 800 and the label top at 890.
                setNearSuitcaseItemSortProc(mDeviceList.get(i).getDeviceIndex(), 800, nearLeftValue, 890);
                j++;
            }
        }
    }

    public void changeFarPosition(int cnt) {
        // Same left offsets as the near row, but the top, scale and label top come from a moving
        // average of the last five distances.
        int[][] arrPosition = new int[][] {{505}, {420, 607}, {320, 507, 694}, {220, 407, 594, 781}, {138, 326, 512, 699, 886}	};
        int j =  0;
        for(int i = 0 ; i <  mDeviceList.size() ; i++) {
            if (mDeviceList.get(i).getDeviceProximity() == CommonInfo.FAR) {
                double distance = 0;
                // Empty distance text adds no sample, so the average uses earlier samples only; an
                // empty window gives distance 0, which maps to top 860.
                if (!mDeviceList.get(i).getDeviceDistance().equals("")) {
                    mDeviceList.get(i).arrDistance.add(Double.valueOf(mDeviceList.get(i).getDeviceDistance()));
                }
                // Keeps the window at five samples by dropping the oldest first.
                while (mDeviceList.get(i).arrDistance.size() > 5) {
                    mDeviceList.get(i).arrDistance.remove(0);
                }
                for (int k = 0; k < mDeviceList.get(i).arrDistance.size(); k++) {
                    // Each sample is divided by the count before it is added, so the loop yields
                    // the mean in one pass. Example: window [2, 3, 4, 5] gives 3.5, and
                    // getHeightParam turns that into top 860 - 3.5/20*860 = 709.
                    distance += mDeviceList.get(i).arrDistance.get(k) / mDeviceList.get(i).arrDistance.size();
                }
                int topParam = getHeightParam(distance);
                int farLeftValue = arrPosition[cnt - 1][j];
                float scaleXYValue = (float) getScaleXYValue(distance);
                int topNameParam = getTextTopValue(distance);
                setFarSuitcaseItemSortProc(mDeviceList.get(i).getDeviceIndex(), topParam, farLeftValue, 280, scaleXYValue, topNameParam);
                j++;
            }
        }
    }

    // 일정 시간 신호가 없는 장치를 연결 끊김으로 처리하고 알람.
    public void checkTime() {
        // Runs on the main thread every second through handler message CONNECT_CHECK. Devices with
        // receive time 0 have never been heard since loading and are skipped.
        for (int i = 0; i < mDeviceList.size(); i++) {
            if(mDeviceList.get(i).getReceiveTime() != 0) {
                boolean isScreenOn = false;
                PowerManager pm =  (PowerManager)MainActivity.context.getSystemService(Context.POWER_SERVICE);
                // isInteractive exists from API 20; older releases use isScreenOn.
                if (android.os.Build.VERSION.SDK_INT >= 20) {
                    // screen on
                    isScreenOn = pm.isInteractive();
                } else {
                    // screen on
                    isScreenOn = pm.isScreenOn();
                }

                // Example: last packet at 1000 s with the screen on gives a limit of 1030, so a
                // check at 1031 s times the device out. With the screen off the limit becomes
                // 1100.
                long lastReceived =  mDeviceList.get(i).getReceiveTime() + 30;
                long currentTimeSeconds =  System.currentTimeMillis() / 1000L;
                if(!isScreenOn) {
                    lastReceived =  mDeviceList.get(i).getReceiveTime() + 100;
                    Log.d("isScreenDown", "isScreenDown");
                }

                if (lastReceived < currentTimeSeconds) {
                    final int finalIndex =  i;
                    // The battery text is reset to "0" until the next packet from the device
                    // stores a new value.
                    mDeviceList.get(i).setBatteryValue("0");
                    // Moving the receive time 4 s into the future delays the next timeout test:
                    // with the screen on, a still-silent device passes the test again only after
                    // 34 more seconds. Because the connected flag is cleared below, that second
                    // timeout raises no alarm.
                    mDeviceList.get(i).setReceiveTime(currentTimeSeconds + 4);
                    mDeviceList.get(i).setDeviceProximity(CommonInfo.UNKNOWN);

                    boolean isAlarm = mPrefDB.getBooleanFromPref(getString(R.string.key_toggle_alarm));

                    // 알람사용
                    if(isAlarm && mDeviceList.get(i).isDeviceConnected()) {
                        setAlarm(mDeviceList.get(i), CommonInfo.STATE_DISCONNECT);
                    } else {
                        txtAlarmMsg.setText("");
                    }

                    mDeviceList.get(i).setDeviceConnected(false);

                    // checkTime already runs on the main thread through the handler, so
                    // runOnUiThread runs this draw at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            drawSuitcase(finalIndex, mDeviceList.get(finalIndex));
                        }
                    });
                }
            }
        }
    }

    public double calculateAccuracy(float rssi, int txPower) {
        // Turns rssi and txPower into a distance estimate along a power curve; an rssi of 0 gives
        // -1. With txPower -59: rssi -59 gives ratio 1.0 and about 1.01; rssi -70 gives ratio
        // 1.186 and about 3.46; rssi -50 gives ratio 0.847, and 0.847^10 is about 0.19.
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }
        double ratio = rssi* 1.0/txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio,10);
        }
        else {
            double accuracy = (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            return accuracy;
        }
    }

    public void declearBlueToothConnect() {
        arrBluetoothLeConnect =  new ArrayList<BluetoothLeConnect>();
        // Five connections, one per slot, matching the five-device limit.
        for(int i = 0 ; i < 5 ; i ++ ) {
            arrBluetoothLeConnect.add(new BluetoothLeConnect());
        }
    }

    public void declearView() {
        near_layout =  (ScalableLayout)findViewById(R.id.near_layout);

        near_suitcase1 =  (ImageView)findViewById(R.id.near_suitcase1);
        near_suitcase2 =  (ImageView)findViewById(R.id.near_suitcase2);
        near_suitcase3 =  (ImageView)findViewById(R.id.near_suitcase3);
        near_suitcase4 =  (ImageView)findViewById(R.id.near_suitcase4);
        near_suitcase5 =  (ImageView)findViewById(R.id.near_suitcase5);

        arrImageViewNearSuitcase =  new ImageView[] {near_suitcase1, near_suitcase2, near_suitcase3 , near_suitcase4, near_suitcase5 };

        far_suitcase1 =  (ImageView)findViewById(R.id.far_suitcase1);
        far_suitcase2 =  (ImageView)findViewById(R.id.far_suitcase2);
        far_suitcase3 =  (ImageView)findViewById(R.id.far_suitcase3);
        far_suitcase4 =  (ImageView)findViewById(R.id.far_suitcase4);
        far_suitcase5 =  (ImageView)findViewById(R.id.far_suitcase5);

        arrImageViewFarSuitcase =  new ImageView[] {far_suitcase1, far_suitcase2, far_suitcase3 , far_suitcase4, far_suitcase5 };

        near_suitcase_text1 =  (TextView)findViewById(R.id.near_suitcase_text1);
        near_suitcase_text2 =  (TextView)findViewById(R.id.near_suitcase_text2);
        near_suitcase_text3 =  (TextView)findViewById(R.id.near_suitcase_text3);
        near_suitcase_text4 =  (TextView)findViewById(R.id.near_suitcase_text4);
        near_suitcase_text5 =  (TextView)findViewById(R.id.near_suitcase_text5);

        arrTextViewNearSuitcase =  new TextView[] {near_suitcase_text1, near_suitcase_text2, near_suitcase_text3, near_suitcase_text4 , near_suitcase_text5 };

        far_suitcase_text1 =  (TextView)findViewById(R.id.far_suitcase_text1);
        far_suitcase_text2 =  (TextView)findViewById(R.id.far_suitcase_text2);
        far_suitcase_text3 =  (TextView)findViewById(R.id.far_suitcase_text3);
        far_suitcase_text4 =  (TextView)findViewById(R.id.far_suitcase_text4);
        far_suitcase_text5 =  (TextView)findViewById(R.id.far_suitcase_text5);

        arrTextViewFarSuitcase =  new TextView[] {far_suitcase_text1, far_suitcase_text2, far_suitcase_text3, far_suitcase_text4 , far_suitcase_text5 };

        test_text =  (TextView)findViewById(R.id.test_text);
        add_button =   (Button)findViewById(R.id.add_button);
        add_view = (Button)findViewById(R.id.add_view);
        pop_title_text =  (TextView)findViewById(R.id.pop_title_text);

        imgbtnSetup = (ImageButton) findViewById(R.id.imgbtnSetup);
        // This listener is replaced by the one set in setOnClickEvent, because a view keeps only
        // its last click listener.
        imgbtnSetup.setOnClickListener(this);

        min_suitcase_text1 =  (TextView)findViewById(R.id.min_suitcase_text1);
        min_suitcase_text2 =  (TextView)findViewById(R.id.min_suitcase_text2);
        min_suitcase_text3 =  (TextView)findViewById(R.id.min_suitcase_text3);
        min_suitcase_text4 =  (TextView)findViewById(R.id.min_suitcase_text4);
        min_suitcase_text5 =  (TextView)findViewById(R.id.min_suitcase_text5);

        arrTextViewBeaconMin =  new TextView[] {min_suitcase_text1, min_suitcase_text2, min_suitcase_text3 , min_suitcase_text4, min_suitcase_text5 };

        min_suitcase1 =  (ImageView)findViewById(R.id.min_suitcase1);
        min_suitcase2 =  (ImageView)findViewById(R.id.min_suitcase2);
        min_suitcase3 =  (ImageView)findViewById(R.id.min_suitcase3);
        min_suitcase4 =  (ImageView)findViewById(R.id.min_suitcase4);
        min_suitcase5 =  (ImageView)findViewById(R.id.min_suitcase5);

        arrImageViewBeaconMin =  new ImageView[] {min_suitcase1, min_suitcase2, min_suitcase3, min_suitcase4, min_suitcase5	};

        min_suitcase_del_btn1 =  (Button)findViewById(R.id.btnMin1);
        min_suitcase_del_btn2 =  (Button)findViewById(R.id.btnMin2);
        min_suitcase_del_btn3 =  (Button)findViewById(R.id.btnMin3);
        min_suitcase_del_btn4 =  (Button)findViewById(R.id.btnMin4);
        min_suitcase_del_btn5 =  (Button)findViewById(R.id.btnMin5);

        arrBtnBaeconMin =  new Button[] {min_suitcase_del_btn1, min_suitcase_del_btn2, min_suitcase_del_btn3, min_suitcase_del_btn4, min_suitcase_del_btn5	};

        // All five slot buttons share one listener, which finds the slot from the button's
        // position in this array.
        for (int i =0 ; i < arrBtnBaeconMin.length ; i ++ ) {
            arrBtnBaeconMin[i].setOnClickListener(mOncliClickListener);
        }

        txtAlarmMsg =  (TextView)findViewById(R.id.txtAlarmMsg);
        imgViewAlarm =  (ImageView)findViewById(R.id.imgViewAlarm);
        imgViewAlarm2 =  (ImageView)findViewById(R.id.imgViewAlarm2);

        // Index i of each array holds slot i's image; viewSuitcase and switchMinImg depend on this
        // order.
        arrMinImgValue = new int[] {R.drawable.main_suitcase_min_01, R.drawable.main_suitcase_min_02, R.drawable.main_suitcase_min_03, R.drawable.main_suitcase_min_04, R.drawable.main_suitcase_min_05};
        arrBigImgValue = new int[] {R.drawable.main_suitcase_on_01, R.drawable.main_suitcase_on_02, R.drawable.main_suitcase_on_03, R.drawable.main_suitcase_on_04, R.drawable.main_suitcase_on_05};
        arrLowBatteryImgValue = new int[] {R.drawable.main_icon_battery_low1, R.drawable.main_icon_battery_low2, R.drawable.main_icon_battery_low3, R.drawable.main_icon_battery_low4, R.drawable.main_icon_battery_low5 };
    }

    private void drawSuitcase(int arrayIndex, DeviceItem deviceItem) {
        // After redrawing one slot, far-row positions are checked again, because moving a device
        // into or out of FAR changes the far count.
        viewSuitcase(arrayIndex, deviceItem);
        setFarSuitcaseItemSort();
    }

    private void goneMinSuitcase() {
        // Hides all five slot buttons with their icons and names; setRegSuitcaseItem shows them
        // again for the current devices.
        for(int j =  0 ; j < arrBtnBaeconMin.length ; j ++ ) {
            arrBtnBaeconMin[j].setVisibility(View.INVISIBLE);
            arrImageViewBeaconMin[j].setVisibility(View.INVISIBLE);
            arrTextViewBeaconMin[j].setVisibility(View.INVISIBLE);
        }
    }

    public void goneAllSuitcase() {
        for(int j =  0 ; j < arrImageViewNearSuitcase.length ; j ++ ) {
            arrImageViewNearSuitcase[j].setVisibility(View.INVISIBLE);
            arrTextViewNearSuitcase[j].setVisibility(View.INVISIBLE);
            arrImageViewFarSuitcase[j].setVisibility(View.INVISIBLE);
            arrTextViewFarSuitcase[j].setVisibility(View.INVISIBLE);
        }
    }

    private void goneSuitcase(List<DeviceItem> temp) {
        // An empty list hides every near and far icon and label.
        if(temp.size() == 0) {
            for(int j =  0 ; j < arrImageViewNearSuitcase.length ; j ++ ) {
                arrImageViewNearSuitcase[j].setVisibility(View.INVISIBLE);
                arrTextViewNearSuitcase[j].setVisibility(View.INVISIBLE);
                arrImageViewFarSuitcase[j].setVisibility(View.INVISIBLE);
                arrTextViewFarSuitcase[j].setVisibility(View.INVISIBLE);
            }
        } else {
            for(int j =  0 ; j < arrImageViewNearSuitcase.length ; j ++ ) {
                if(temp.size() < j) {
                    arrImageViewNearSuitcase[j].setVisibility(View.INVISIBLE);
                    arrTextViewNearSuitcase[j].setVisibility(View.INVISIBLE);
                    arrImageViewFarSuitcase[j].setVisibility(View.INVISIBLE);
                    arrTextViewFarSuitcase[j].setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    private void goneSuitcase(int arrayIndex) {
        // Hides one slot in both rows; viewSuitcase uses it for UNKNOWN.
        arrImageViewNearSuitcase[arrayIndex].setVisibility(View.INVISIBLE);
        arrTextViewNearSuitcase[arrayIndex].setVisibility(View.INVISIBLE);
        arrImageViewFarSuitcase[arrayIndex].setVisibility(View.INVISIBLE);
        arrTextViewFarSuitcase[arrayIndex].setVisibility(View.INVISIBLE);
    }

    public void getDeviceInfo() {
        //값 가져오기
        SharedPreferences pref = getSharedPreferences("deviceInfo" , MODE_PRIVATE);
        // Reads the stored count, then records 1..count. A record with an empty name is skipped,
        // but later items still take their stored number as their index. An exception stops the
        // load where it happens and keeps the items added so far.
        int sizes =  pref.getInt("size" , 0);
        if(sizes >  0) {
            try {
                for(int i  =  0 ;  i  <  sizes ; i ++ ) {
                    if(!CommonUtil.nvl(pref.getString(getString(R.string.beacon_name) + (i+1),"")).equals("")) {
                        DeviceItem deviceItem =  new DeviceItem();
                        deviceItem.setDeviceIndex(i+1);
                        deviceItem.setDeviceName(pref.getString(getString(R.string.beacon_name) + (i+1), ""));
                        deviceItem.setNewdeviceName(pref.getString(getString(R.string.beacon_new_name) + (i+1), ""));
                        deviceItem.setDeviceMac(pref.getString(getString(R.string.beacon_mac) + (i+1), ""));
                        deviceItem.setDeviceNumber(pref.getString(getString(R.string.beacon_number) + (i+1), ""));
                        deviceItem.setPrevTime(System.currentTimeMillis() / 1000L);
                        // Starts disconnected, so the first packet heard sends ALARM_START and the
                        // connect animation.
                        deviceItem.setDeviceConnected(false);
                        mDeviceList.add(deviceItem);
                    }
                }
            } catch(Exception e) {

            }
        }
    }

    private void goHome() {
        // Sends the user to the home screen without finishing this activity.
        Intent startMain =  new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    private String getConnectMsg(DeviceItem deviceItem, int voice) {
        // Korean text mode builds "'name(number)'" with spaces removed from the number, or just
        // the name when it equals that number, then appends the connect text. Korean voice mode
        // uses the name plus the voice text. Other languages put the connect text before the name
        // in both modes. Example: name "Blue" and number "A 12" give "'Blue(A12)' " followed by
        // msg_alarm_txt.
        String deviceNumber = deviceItem.getDeviceNumber().replaceAll(" ","");

        String temp ="";

        if(settingLocalLanguageMode == CommonInfo.LANGUAGE_KOREA) {
            if(voice == CommonInfo.MODE_MSG_ALARM_TEXT) {
                temp =  "'" + deviceItem.getNewdeviceName() + "(" +deviceNumber + ")'";
                temp = deviceItem.getNewdeviceName().equals(deviceNumber) ? deviceItem.getNewdeviceName() : temp;
                temp +=  " " + getString(R.string.msg_alarm_txt);
            } else {
                temp =  deviceItem.getNewdeviceName() +  " " + getString(R.string.msg_alarm_voice_txt);
            }
        } else {
            temp =  deviceItem.getNewdeviceName();
            temp = getString(R.string.msg_alarm_txt) + " " + temp;
        }

        return temp;
    }

    private String getDisConnectMsg(DeviceItem deviceItem, int voice) {
        // The label rule is the same as in getConnectMsg. Text mode adds the disconnect text after
        // a space; voice mode joins the name and the voice text with no space, in any language.
        String deviceNumber = deviceItem.getDeviceNumber().replaceAll(" ","");
        String temp =  "'" + deviceItem.getNewdeviceName() + "(" +deviceNumber + ")'";
        temp = deviceItem.getNewdeviceName().equals(deviceNumber) ? deviceItem.getNewdeviceName() : temp;

        return voice == CommonInfo.MODE_MSG_ALARM_TEXT ? temp +  " " + getString(R.string.msg_alarm_disconnect_txt) : deviceItem.getNewdeviceName() + getString(R.string.msg_alarm_disconnect_voice_txt);
    }
    private void Init() {
        // Devices must be loaded before the rows and slot buttons are laid out and before
        // setGenericBeacon sizes the estimator array. setBeaconManager comes last and creates the
        // manager that ScanStart binds.
        getDeviceInfo();

        setNearSuitcaseItemSort();
        setFarSuitcaseItemSort();
        setRegSuitcaseItem();
        setGenericBeacon();

        setScalableSize();
        setAlarm();
        setBeaconManager();
    }

    public void modifyDeviceName(String newName, int removeIndex) {
        //값 가져오기
        SharedPreferences pref = getSharedPreferences("deviceInfo" , MODE_PRIVATE);
        // Clears the whole store, then writes every device back in list order so that keys 1..n
        // match list positions again. The new name is put into the list first, so the rewrite
        // carries it.
        SharedPreferences.Editor editor =  pref.edit();
        editor.clear();
        editor.commit();

        mDeviceList.get(removeIndex).setNewdeviceName(newName);
        for (int i =0; i < mDeviceList.size();  i ++ ) {
            setDeviceInfo(mDeviceList.get(i).getDeviceName(), mDeviceList.get(i).getNewdeviceName(), mDeviceList.get(i).getDeviceMac(), mDeviceList.get(i).getDeviceNumber());
        }
        viewSuitcase(removeIndex, mDeviceList.get(removeIndex));
        dialog.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity comes back to the foreground, so changes to the alarm
        // preferences show on the icons when the user returns to this screen.
        boolean isAlarm = mPrefDB.getBooleanFromPref(getString(R.string.key_toggle_alarm));
        if(isAlarm) {
            imgViewAlarm.setBackgroundResource(R.drawable.main_alarm_mode_enable_1);
            boolean isVoiceSetting = mPrefDB.getBooleanFromPref(this.getString(R.string.key_voice_alarm));
            if(isVoiceSetting) {
                imgViewAlarm2.setVisibility(View.VISIBLE);
            } else {
                imgViewAlarm2.setVisibility(View.INVISIBLE);
            }
        } else  {
            imgViewAlarm.setBackgroundResource(R.drawable.main_alarm_mode_disable_1);
            imgViewAlarm2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup releases speech, the receiver, the sound pool, the connections and the check
        // timer, then removes the range notifiers before unbinding beaconManager.
        if(myTTS != null) {
            myTTS.shutdown();
        }
        if(intentFilter != null && broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        mBeaconConnectCheckQuit = true;

        isVibrator = false;

        // If the sound pool was never created, the exception from release is swallowed and cleanup
        // continues.
        try {
            mSoundPool.release();
        } catch (Exception e) {

        }

        allScanStop();
        stopConnectCheckTimer();
        beaconManager.removeAllRangeNotifiers();
        beaconManager.unbind(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data is treated as a new device from the scan screen; the
        // request code isn't compared.
        if (data ==  null || resultCode != RESULT_OK) {
            return ;
        }
        String title =  data.getStringExtra(getString(R.string.beacon_name));
        String newTitle =  data.getStringExtra(getString(R.string.beacon_new_name));
        String mac =  data.getStringExtra(getString(R.string.beacon_mac));
        String number =  data.getStringExtra(getString(R.string.beacon_number));

        // Makes the number unique by adding star prefixes. Example: the list holds "A1" and "*A1"
        // and the new number is "A1"; the first item matches and gives "*A1", then the second item
        // matches that and gives "**A1". Prefixes of up to four stars are tried.
        for (int i =0; i <  mDeviceList.size() ; i ++ ) {
            if(mDeviceList.get(i).getDeviceNumber().equals(number)) {
                number =  "*" + number;
            } else if(mDeviceList.get(i).getDeviceNumber().equals("*" + number)) {
                number =  "**" + number;
            } else if(mDeviceList.get(i).getDeviceNumber().equals("**" + number)) {
                number =  "***" + number;
            } else if(mDeviceList.get(i).getDeviceNumber().equals("***" + number)) {
                number =  "****" + number;
            }
        }

        // The star pass runs before this check, so a result without a title or MAC is dropped
        // after it.
        if(CommonUtil.nvl(title).equals("") || CommonUtil.nvl(mac).equals("")) {
            return;
        }

        // A MAC that is already registered is ignored without any feedback.
        boolean isDup = false;
        for (int i =0; i <  mDeviceList.size() ; i ++ ) {
            if(mDeviceList.get(i).getDeviceMac().equals(mac)) {
                isDup = true;
            }
        }

        if(!isDup) {
            // The stored number is trimmed, but the in-memory item keeps the untrimmed number
            // until the next load.
            setDeviceInfo(title, newTitle, mac, number.trim());
            DeviceItem deviceItem =  new DeviceItem();
            // The new item goes at the end of the list, so its 1-based index equals its slot plus
            // one.
            deviceItem.setDeviceIndex(mDeviceList.size() + 1);
            deviceItem.setDeviceName(title);
            deviceItem.setNewdeviceName(newTitle);
            deviceItem.setDeviceMac(mac);
            deviceItem.setDeviceNumber(number);
            deviceItem.setPrevTime(System.currentTimeMillis() / 1000L);
            mDeviceList.add(deviceItem);
            // The estimator array must be rebuilt to the new length before beaconDataProc runs for
            // the new slot.
            setGenericBeacon();

            setNearSuitcaseItemSort();
            setFarSuitcaseItemSort();
            setRegSuitcaseItem();
        }
    }

    /**
     * Flag START_CLICK_ANIMATION (press) also speaks the name when alarms are on; flag
     * START_CONNECT_ANIMATION (connect) only animates. Both queue the fade animation on the
     * handler.
     */
    public void onClickEvent(String mac, String displayName, int animationFlag) {
        for(int i = 0 ; i <  mDeviceList.size() ; i ++ ) {
            if (mDeviceList.get(i).getDeviceMac().equals(mac)) {
                // Speech depends on the master alarm toggle; the animation message is sent either
                // way.
                boolean isSetAlarm = mPrefDB.getBooleanFromPref(getString(R.string.key_toggle_alarm));
                if(isSetAlarm) {
                    if(animationFlag == CommonInfo.START_CLICK_ANIMATION) {
                        if (settingLocalLanguageMode == CommonInfo.LANGUAGE_KOREA) {
                            playTTS(displayName +" 셀피");
                        } else {
                            playTTS(displayName + " Xelfie");
                        }
                    }
                }
                startAnimationIcon(i, animationFlag);
            }
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        // Each ranging cycle delivers every beacon seen. A sighting whose name contains "Travel"
        // is collected for the scan screen and also matched by MAC against the registered devices.
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                if (beacons.size() > 0) {
                    Log.d("DeviceName", "------------------------");
                    for ( int i = 0 ; i < beacons.size() ; i ++ ) {
                        Beacon beacon =  ((ArrayList<Beacon>) beacons).get(i);
                        beaconDevieName =  beacon.getBluetoothName();
                        beaconDevieMac =  beacon.getBluetoothAddress();
                        beaconDevieRSSI =  "" + beacon.getRssi();
                        beaconTypeCode =  beacon.getBeaconTypeCode();
                        beaconParserIdentifier =  beacon.getParserIdentifier();
                        beaconToString =  beacon.toString();
                        beaconPacketCount =  beacon.getPacketCount();
                        beaconGetId2 =  beacon.getId2().toString();
                        // Byte 0 of the second identifier is compared with 15 for press handling,
                        // and byte 1 is stored as the battery text. Both are signed, so a byte
                        // above 127 turns into negative text.
                        byte beaconId =  beacon.getId2().toByteArray()[0];
                        beaconGetData =  beacon.getExtraDataFields().toString();
                        byte beaconBatteryValue =  beacon.getId2().toByteArray()[1];
                        if(CommonUtil.nvl(beaconDevieName).contains("Travel")) {
                            Log.d("DeviceName", beaconDevieName);
                        }
                        if(CommonUtil.nvl(beaconDevieName).indexOf("Travel") > -1) {
                            DeviceListTemp.add(new DeviceItem());
                            DeviceListTemp.get(DeviceListTemp.size()-1).setDeviceName(beaconDevieName);
                            DeviceListTemp.get(DeviceListTemp.size()-1).setDeviceRssi(Float.parseFloat(beaconDevieRSSI));
                            DeviceListTemp.get(DeviceListTemp.size()-1).setDeviceMac(beaconDevieMac);

                            // While setDeviceDel runs, the callback returns at once; sightings
                            // already collected in this cycle stay in DeviceListTemp and are
                            // posted with the next cycle's sightings.
                            if(beaconScanStop) {
                                return;
                            }

                            // setDeviceDel holds the same lock, so the list can't change under
                            // this loop.
                            synchronized (MainActivity.this) {
                                for(int j = 0 ; j < mDeviceList.size() ; j ++ ) {
                                    if (CommonUtil.nvl(beaconDevieMac).equals(mDeviceList.get(j).getDeviceMac())) {
                                        mDeviceList.get(j).setDeviceRssi(Float.parseFloat(beaconDevieRSSI));
                                        mDeviceList.get(j).setReceiveTime(System.currentTimeMillis() / 1000L);
                                        // This is the first packet since the device was marked
                                        // disconnected: a connect alarm is queued, then the device
                                        // is marked connected so later packets take the press
                                        // branch.
                                        if(!mDeviceList.get(j).isDeviceConnected()) {
                                            Message msg =  mHandler.obtainMessage();
                                            msg.what =  CommonInfo.ALARM_START;
                                            msg.arg1 =  j;
                                            msg.obj =  mDeviceList.get(j);
                                            mHandler.sendMessage(msg);

                                            mDeviceList.get(j).setDeviceConnected(true);
                                            onClickEvent(mDeviceList.get(j).getDeviceMac(), mDeviceList.get(j).getNewdeviceName(), CommonInfo.START_CONNECT_ANIMATION);
                                        } else {        // 더블누르기를 했는지 체크하는 조건절
                                            if(beaconId ==  15) {
                                                if(mDeviceList.get(j).isDeviceConnected() && !isRunningAlarm) {
                                                    long currentTime =  System.currentTimeMillis();
                                                    long checkDoubleClickTime =  currentTime - mDeviceList.get(j).getClickBeforeTime();
                                                    // 더블 클릭시 한번만 처리.
                                                    if (checkDoubleClickTime > 600L || mDeviceList.get(j).getClickBeforeTime() == 0) {
                                                        // Example with packets at t=0, 700 and 2000 ms: the
                                                        // first has no earlier time, so the count resets and
                                                        // the press fires. The second is accepted (over 600
                                                        // ms) but within 1200 ms, so the count stays 1 and
                                                        // nothing fires. The third comes 1300 ms later,
                                                        // resets the count and fires again. A packet within
                                                        // 600 ms of the last accepted one is ignored and
                                                        // doesn't update the time.
                                                        mDeviceList.get(j).setClickBeforeTime(currentTime);

                                                        if(checkDoubleClickTime > 1200L) {
                                                            mDeviceList.get(j).clickCount =  0;
                                                        }


                                                        if(mDeviceList.get(j).clickCount == 0) {
                                                            mDeviceList.get(j).clickCount ++;
                                                            checkClickAnimation = true;
                                                            onClickEvent(mDeviceList.get(j).getDeviceMac(), mDeviceList.get(j).getNewdeviceName(), CommonInfo.START_CLICK_ANIMATION);
                                                            mDeviceList.get(j).setBeaconBeforeId(Byte.toString(beaconId));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // 배터리 값 넣어주는 곳.
                                        mDeviceList.get(j).setBatteryValue(Byte.toString(beaconBatteryValue));
                                        final int finalIndex =  j;
                                        final String finalMac =  beaconDevieMac;
                                        // beaconDataProc touches views and the estimator, so it
                                        // runs on the main thread; the slot and MAC are passed so
                                        // it can skip a slot that changed in the meantime.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                beaconDataProc(finalMac, beaconDevieRSSI, finalIndex);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    // The list is handed off and a new one is started, so whoever receives the
                    // message never sees later additions.
                    mHandler.obtainMessage(CommonInfo.DATA_ARRAY_BEACON_INT, DeviceListTemp).sendToTarget();
                    DeviceListTemp = new ArrayList<DeviceItem>();
                }
            }
        });

        try {
            // A region with every identifier null matches any beacon the registered parser
            // recognises.
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {      }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen instead of finishing, so onDestroy's cleanup doesn't run
        // and the timers and ranging keep going.
        goHome();
    }

    @Override
    public void onClick(View v) {
        // Failures to start SettingActivity are printed and ignored.
        if (v.getId() == R.id.imgbtnSetup) {
            try {
                Intent intent =  new Intent(this, SettingActivity.class);
                startActivity(intent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }


	// 핸들러 부분 메세지를 핸들러로 받아서 하는 부분.
    public Handler mHandler = new Handler() {
        // Main-thread message hub: ALARM_START and the two animation flags come from the ranging
        // callback, CONNECT_CHECK comes from the check timer, and the sightings list comes from
        // each ranging cycle. The end of a startAlarm sequence calls
        // removeCallbacksAndMessages(null) on this handler, which drops anything still queued
        // here.
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case CommonInfo.ALARM_START:
                    // While a sequence is running, a new connect alarm is dropped, not deferred.
                    if(!isRunningAlarm) {
                        // obj is the device the packet was for; a delete since may have moved
                        // its index.
                        setAlarm((DeviceItem) msg.obj, CommonInfo.STATE_CONNECT);
                    }
                    break;

                case 100:
                    break;

                case CommonInfo.DATA_ARRAY_BEACON_INT:

                    // Relays the sightings as a local broadcast with action
                    // "msg_recv_beacon_data_str", reaching receivers registered for that action in
                    // this process.
                    Intent mIntent = new Intent("msg_recv_beacon_data_str");
                    mIntent.putExtra("data_array_beacon", (ArrayList)msg.obj);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);

                    break;

                case CommonInfo.CONNECT_CHECK:
                    checkTime();
                    break;

                // Connect and press run the same fade on the far icon and label of the
                // slot in arg1.
                case CommonInfo.START_CONNECT_ANIMATION:
                    int index2 = msg.arg1;
                    Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_fade_in_out);
                    arrImageViewFarSuitcase[index2].startAnimation(anim2);
                    arrTextViewFarSuitcase[index2].startAnimation(anim2);
                    break;

                case CommonInfo.START_CLICK_ANIMATION:
                    int index3 = msg.arg1;
                    Animation anim3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_fade_in_out);
                    arrImageViewFarSuitcase[index3].startAnimation(anim3);
                    arrTextViewFarSuitcase[index3].startAnimation(anim3);
                    break;

                case CommonInfo.STOP_ANIMATION:
                    int index =  msg.arg1;
                    stopAnimationIcon(index);
                    break;
            }
        }
    };

    View.OnClickListener mOncliClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the five slot buttons and by the Modify and Delete buttons of the slot
            // dialog.
            switch(v.getId()) {
                case R.id.btnMin1:
                case R.id.btnMin2:
                case R.id.btnMin3:
                case R.id.btnMin4:
                case R.id.btnMin5:
                    int id = v.getId();
                    // The slot is the button's position in arrBtnBaeconMin; pressing an empty slot
                    // (position not below the list size) does nothing.
                    for (int i =0; i < arrBtnBaeconMin.length ; i ++ ) {
                        if(arrBtnBaeconMin[i].getId() == id) {
                            if(i < mDeviceList.size()) {
                                delIndex =  mDeviceList.get(i).getDeviceIndex();
                                delMac =  mDeviceList.get(i).getDeviceMac();
                                delName =  mDeviceList.get(i).getDeviceName();
                                delNumber =  mDeviceList.get(i).getDeviceNumber();
                                viewDialog(i);
                            }
                        }
                    }
                    break;

                case R.id.btnDelete:
                    // The confirmation shows the device number; on OK, setDeviceDel uses the del
                    // fields captured when the slot button was pressed.
                    showSuitcaseDelAlert(mDeviceList.get(indexDelBtn).getDeviceNumber());
                    break;

                case R.id.btnModify:
                    EditText eText = (EditText) dialogView.findViewById(R.id.editInputNewName);
                    String modifyName =  eText.getText().toString();
                    // An empty input falls back to the device number as the display name.
                    modifyName =  modifyName.equals("") ? mDeviceList.get(indexDelBtn).getDeviceNumber() : modifyName;
                    modifyDeviceName(modifyName, indexDelBtn);
                    arrTextViewBeaconMin[indexDelBtn].setText(mDeviceList.get(indexDelBtn).getNewdeviceName());
                    dialog.cancel();
                    break;
            }
        }
    };

    public void  powerWakeLock() {
        // Returns at once if a lock is already held. Otherwise it acquires a lock with
        // ACQUIRE_CAUSES_WAKEUP, which turns the screen on, then releases it and clears the static
        // field; ON_AFTER_RELEASE keeps the screen on for a while after the release.
        if (sCpuWakeLock != null) {
            return;
        }

        PowerManager pm =  (PowerManager) getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock =  pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE,
                "hi");
        sCpuWakeLock.acquire();

        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock =  null;
        }
    }

    public void pushLocal(DeviceItem deviceItem, String setTitle) {
        // Uses notification id 1 every time, so each new alarm replaces the previous notification.
        // Tapping it opens this activity; CLEAR_TOP with SINGLE_TOP reuses the running instance
        // when it is on top of its task, and FLAG_UPDATE_CURRENT updates the existing pending
        // intent for request code 0.
        NotificationManager notificationmanager =  (NotificationManager)getSystemService(NOTIFICATION_SERVICE);    //푸시 알림을 보낸다.
        //알림창을 클릭 하면 MainActivity 로 이동

        Intent mainActivity =  new Intent(getApplicationContext(), MainActivity.class);

        Notification.Builder builder =   new Notification.Builder(getApplicationContext());

        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent =  PendingIntent.getActivity(this, 0, mainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.main_icon)
                .setTicker(getString(R.string.title_push_content))      .setWhen(System.currentTimeMillis())
                .setNumber(1)
                .setContentTitle(getString(R.string.title_push_content))       //알림창 제목
                .setContentText(setTitle)  //푸쉬메시지 영역에 등록 된 내용
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(false);
        notificationmanager.notify(1, builder.build());

    }

    public void playSoundPool(int soundIndex) {
        try {
            // soundIndex is an id returned by SoundPool.load, such as mConnectSoundId, not a raw
            // resource; it plays at full volume on both channels, once, at normal rate.
            mSoundPool.play(soundIndex, 1, 1, 0, 0, 1);    // 음원 플레이
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    public void playSound(int raw) {
        // Creates a new MediaPlayer from a raw resource id on each call and starts it at once.
        MediaPlayer mp =  MediaPlayer.create(this, raw);
        mp.start();
    }

    @Override
    public void onInit(int status) {

    }

    public void playTTS(String msg) {

        // While speech is still playing, the new message is dropped rather than queued. Otherwise
        // the language and rate are set from the language mode (English at half speed), and
        // QUEUE_FLUSH replaces anything pending.
        if (!myTTS.isSpeaking()) {
            if(settingLocalLanguageMode == CommonInfo.LANGUAGE_KOREA) {
                myTTS.setLanguage(Locale.KOREA);
                myTTS.setSpeechRate(1.0f);
            } else {
                myTTS.setLanguage(Locale.ENGLISH);
                myTTS.setSpeechRate(0.5f);
            }

            myTTS.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void setAlarm() {
        try {
            // This no-argument overload only builds the sound pool and loads three clips; if it
            // throws, mSoundPool stays null. The two-argument setAlarm is the one that starts
            // alarms.
            mSoundPool =   new SoundPool(1, AudioManager.STREAM_MUSIC,0);

            mConnectSoundId =  mSoundPool.load(this, R.raw.connect, 1);    // 음원 로드
            mDisConnectSoundId =  mSoundPool.load(this, R.raw.disconnect, 1);    // 음원 로드
            mClickSoundId =  mSoundPool.load(this, R.raw.click2, 1);    // 음원 로드

        } catch (Exception e) {

        }
    }

    public void setBeaconManager() {
        beaconManager =  BeaconManager.getInstanceForApplication(this);
        // AltBeacon layout syntax: the matcher requires bytes 2-3 to equal 0215, the identifiers
        // are bytes 4-19, 20-21 and 22-23, the power byte is 24 and the data byte is 25. The
        // ranging callback reads the two bytes of the second identifier as press code and battery.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        // Scans for 500 ms and then pauses for 500 ms, in foreground and background alike, so
        // ranging results arrive about once a second.
        beaconManager.setForegroundScanPeriod(500);  // 블루투스 스캔 주기
        beaconManager.setForegroundBetweenScanPeriod(500); // 블루투스 정지 주기
        beaconManager.setBackgroundScanPeriod(500);  // 블루투스 스캔 주기
        beaconManager.setBackgroundBetweenScanPeriod(500); // 블루투스 정지 주기
        try {
            beaconManager.updateScanPeriods();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setRegSuitcaseItem() {
        // Shows slot i for each device and sets its name; this depends on the list holding at most
        // five devices, which the add button enforces.
        for(int i = 0 ; i < mDeviceList.size() ; i ++ ) {
            arrBtnBaeconMin[i].setVisibility(View.VISIBLE);
            arrImageViewBeaconMin[i].setVisibility(View.VISIBLE);
            arrTextViewBeaconMin[i].setVisibility(View.VISIBLE);
            arrTextViewBeaconMin[i].setText(mDeviceList.get(i).getNewdeviceName());
        }
    }

    private void setNearSuitcaseItemSort() {
        // Counts the devices in the near row. The baseline is taken on the first call and not
        // updated here, so positions are recomputed only when the count differs from that first
        // value. Example: baseline 0 and later 2 near devices leads to changeNearPosition(2); a
        // later count of 0 causes no call.
        int size =  0;
        for(int i  =  0 ; i  <  mDeviceList.size() ; i ++) {
            if (mDeviceList.get(i).getDeviceProximity() ==  CommonInfo.NEAR || mDeviceList.get(i).getDeviceProximity() == CommonInfo.IMMEDIATE ) {
                size ++;
            }
        }
        if(nearMaxCountTemp == -1)  {
            nearMaxCountTemp =  size;
        }


        if(nearMaxCountTemp != size) {
            changeNearPosition(size);
        }
    }

    private void setFarSuitcaseItemSort() {
        // Same baseline rule as setNearSuitcaseItemSort, applied to the FAR count.
        int farSize =  0;

        for(int i = 0 ; i < mDeviceList.size() ; i ++ ) {
            if(mDeviceList.get(i).getDeviceProximity() ==  CommonInfo.FAR) {
                farSize ++;
            }
        }

        if(farMaxCountTemp == -1)  {
            farMaxCountTemp =  farSize;
        }

        if(farMaxCountTemp != farSize) {
            changeFarPosition(farSize);
        }
    }

	// 근처행 가방 공통 위치 지정하는 부분.
    private void setNearSuitcaseItemSortProc(int deviceId, int top ,int left, int topNamePosition) {

        // The icon is 70 by 137 at (left, top). The 200-wide label starts 67 units further left,
        // so its centre at left+33 sits close to the icon's centre at left+35.
        ScalableLayout.LayoutParams param =  new ScalableLayout.LayoutParams(left, top, 70, 137);
        arrImageViewNearSuitcase[deviceId - 1].setLayoutParams(param);

        ScalableLayout.LayoutParams param2 =  new ScalableLayout.LayoutParams(left - 67, topNamePosition, 200, 200, 38);
        arrTextViewNearSuitcase[deviceId - 1].setLayoutParams(param2);
    }
	// 멀리행 가방 공통 위치 지정하는 부분.
    private void setFarSuitcaseItemSortProc(int deviceId, int top ,int left, int topNamePosition, float scalXySize, int scaleTopParam) {

        // The icon is placed the same way as in the near row; the label top follows the icon at
        // top + 90, so top 709 puts the label at 799.
        ScalableLayout.LayoutParams param =  new ScalableLayout.LayoutParams(left, top, 70, 137);
        arrImageViewFarSuitcase[deviceId - 1].setLayoutParams(param);

        ScalableLayout.LayoutParams param2 =  new ScalableLayout.LayoutParams(left - 67, top + 90, 200, 200, 38);
        arrTextViewFarSuitcase[deviceId - 1].setLayoutParams(param2);
    }

    public void switchMinImg(int arrayIndex) {
        // Restores a slot button's own coloured image, using the same drawable ids as
        // arrMinImgValue.
        switch (arrayIndex) {
            case 0:
                arrImageViewBeaconMin[arrayIndex].setImageResource(R.drawable.main_suitcase_min_01);
                break;
            case 1:
                arrImageViewBeaconMin[arrayIndex].setImageResource(R.drawable.main_suitcase_min_02);
                break;
            case 2:
                arrImageViewBeaconMin[arrayIndex].setImageResource(R.drawable.main_suitcase_min_03);
                break;
            case 3:
                arrImageViewBeaconMin[arrayIndex].setImageResource(R.drawable.main_suitcase_min_04);
                break;
            case 4:
                arrImageViewBeaconMin[arrayIndex].setImageResource(R.drawable.main_suitcase_min_05);
                break;
        }
    }

    private void setScalableSize() {
        // The text size is known only after layout. The listener removes itself on its first call,
        // so the value is read once; API 16 renamed the removal method.
        pop_title_text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display
                if(Build.VERSION.SDK_INT >= 16)
                    pop_title_text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    pop_title_text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                POP_TITLE_SIZE = (int)pop_title_text.getTextSize();
            }
        });
    }

    /**
     * Rebuilds the whole array to match the current list length. Call it after the list grows or
     * shrinks, so each beaconDataProc index has its own device's filter.
     */
    private void setGenericBeacon() {
        // A fresh array holds only nulls, so every entry gets a new estimator with a new
        // KalmanFilter, and earlier filter state is dropped.
        arrGenericBeacon = new GenericBeacon[mDeviceList.size()];
        for (int i =0; i < mDeviceList.size(); i ++ ) {
            if(arrGenericBeacon[i] == null) {
                arrGenericBeacon[i] = new GenericBeacon(mDeviceList.get(i).getDeviceMac(), -59);
                arrGenericBeacon[i].setMeasurementDeviceConstants(new RPiEmbeddedAntennaConstants());
                arrGenericBeacon[i].setRssiFilter(new KalmanFilter());
            }
        }
    }

    private void ScanStart() {
        Log.d(TAG, "ScanStart");
        // Binding starts the beacon service; onBeaconServiceConnect follows once it is connected.
        beaconManager.bind(this);
    }

    private void ScanStop(int index) {
        Log.d(TAG, "ScanStop");

        // Stops slot index's connection if its listener is set, removes it and appends a new one.
        // The list stays five long, but later entries shift down: stopping index 1 of [A,B,C,D,E]
        // gives [A,C,D,E,new].
        if(arrBluetoothLeConnect.get(index).mListener != null) {
            arrBluetoothLeConnect.get(index).stop();

            // 값을 다시 재설정함.
            arrBluetoothLeConnect.remove(index);
            arrBluetoothLeConnect.add(new BluetoothLeConnect());
        }

        isConnected = false;
    }

    private void setOnClickEvent() {
        add_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses a sixth device with a toast. Otherwise it shows the add button as off
                // for 150 ms and opens ScanActivity.
                if(mDeviceList.size() < 5) {
                    add_button.setBackgroundResource(R.drawable.main_add_off);
                    try {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                add_button.setBackgroundResource(R.drawable.main_add_on);
                            }
                        }, 150);
                    } catch (Exception e) {

                    }

                    // Joins the registered MACs with commas, so two devices give "mac1,mac2" and
                    // an empty list gives "".
                    String connectedArr =  "";
                    for(int i =  0; i <  mDeviceList.size() ; i++ ) {
                        if(!connectedArr.equals("")) {
                            connectedArr +=  ",";
                        }
                        connectedArr +=  mDeviceList.get(i).getDeviceMac();
                    }

                    Intent scanIntent =  new Intent(MainActivity.this, ScanActivity.class);
                    scanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    scanIntent.putExtra("pop_title_size" , POP_TITLE_SIZE);
                    scanIntent.putExtra("connectedArr" , connectedArr);

                    startActivityForResult(scanIntent, REQUEST_DEVICE);
                    // Passing 0 for both animations suppresses the transition.
                    MainActivity.this.overridePendingTransition(0, 0);
                } else {
                    new ToastCustom(getApplicationContext()).showToastShort(getString(R.string.error_msg_size));
                }
            }
        });

        // Replaces the listener set in declearView; both open SettingActivity.
        imgbtnSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setup =  new Intent(MainActivity.this , SettingActivity.class);
                startActivity(setup);
            }
        });
    }

    private void showSuitcaseDelAlert(String number) {
        try {
            String msg = "";
            // The Korean message puts the number before the prompt, the English one after it.
            if(settingLocalLanguageMode == CommonInfo.LANGUAGE_KOREA) {
                msg =  number + " " + getString(R.string.title_dialog_delelte);
            } else {
                msg =  getString(R.string.title_dialog_delelte) + " " + number;
            }
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the slot snapshot taken when the slot button was pressed, not
                            // indexDelBtn.
                            setDeviceDel(delName, delMac, delNumber, delIndex);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } catch (Exception e) {

        }
    }

    public void setAlarm(DeviceItem deviceItem, int alarmState) {
        // When alarms are on, marks an alarm as running and starts a sequence unless the last one
        // began less than 3000 ms ago. isRunningAlarm is set before the gap test, so a call 1 s
        // after another still blocks ALARM_START and press handling until the running sequence
        // clears the flag.
        boolean isAlarm = mPrefDB.getBooleanFromPref(MainActivity.this.getString(R.string.key_toggle_alarm));

        if(isAlarm) {
            isRunningAlarm =  true;
            long currentTime =  System.currentTimeMillis();
            if(currentTime - beforeTime > 3000 || beforeTime == 0) {
                beforeTime =  currentTime;
                startAlarm(deviceItem, alarmState);
            }
        }
    }

    public void setIconAlarm() {
        imgViewAlarm2.setVisibility(View.VISIBLE);
        // Chooses the second alarm icon from the alarm-list mode: the sound or voice image, or
        // hidden for vibration only and silence. A mode matching no case leaves it visible with
        // its previous background.
        switch(mPrefDB.getIntFromPref(getString(R.string.key_list_alarm))) {
            case CommonInfo.ALARM_VIBRATION_SOUND:
                imgViewAlarm2.setBackgroundResource(R.drawable.main_alarm_sound);
                break;
            case CommonInfo.ALARM_VIBRATION_VOICE:
                imgViewAlarm2.setBackgroundResource(R.drawable.main_alarm_voice);
                break;
            case CommonInfo.ALARM_VIBRATION:
                imgViewAlarm2.setVisibility(View.GONE);
                break;

            case CommonInfo.ALARM_SOUND:
                imgViewAlarm2.setBackgroundResource(R.drawable.main_alarm_sound);
                break;
            case CommonInfo.ALARM_VOICE:
                imgViewAlarm2.setBackgroundResource(R.drawable.main_alarm_voice);
                break;
            case CommonInfo.ALARM_SILENCE:
                imgViewAlarm2.setVisibility(View.GONE);
                break;
        }
    }

    // 장치 삭제 및 재배치
    public synchronized void setDeviceDel(String title, String mac, String number, int removeIndex) {
        // Holds the activity lock that the ranging callback also takes, and beaconScanStop makes
        // that callback return while it is set. Steps: snapshot the list, remove the device by
        // MAC, rewrite the store, reload so indexes are renumbered 1..n, rebuild the estimators,
        // restore each remaining device's proximity from the snapshot by MAC, then redraw every
        // slot.
        beaconScanStop = true;
        List<DeviceItem> deviceListTemp =  new ArrayList<DeviceItem>();
        deviceListTemp.addAll(mDeviceList);

        try {
            Iterator<DeviceItem> iterator = mDeviceList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getDeviceMac().equals(mac)) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {

        }
        //값 가져오기
        SharedPreferences pref = getSharedPreferences("deviceInfo" , MODE_PRIVATE);

        SharedPreferences.Editor editor =  pref.edit();
        editor.clear();
        editor.commit();
        for (int i =0; i < mDeviceList.size();  i ++ ) {
            setDeviceInfo(mDeviceList.get(i).getDeviceName(), mDeviceList.get(i).getNewdeviceName(), mDeviceList.get(i).getDeviceMac(), mDeviceList.get(i).getDeviceNumber());
        }

        // The list is cleared and reloaded from the store so each item's 1-based index matches its
        // new position; deleting slot 2 of three turns the old index 3 into 2.
        mDeviceList.clear();

        getDeviceInfo();
        setGenericBeacon();

        for (int i =0; i <  mDeviceList.size() ; i ++ ) {
            for (int k = 0; k < deviceListTemp.size(); k++) {
                if(mDeviceList.get(i).getDeviceMac().equals(deviceListTemp.get(k).getDeviceMac())) {
                    // Proximity is carried over by MAC, so the remaining devices stay in their
                    // rows.
                    mDeviceList.get(i).setDeviceProximity(deviceListTemp.get(k).getDeviceProximity());
                }
            }
        }

        goneMinSuitcase();
        goneAllSuitcase();

        setRegSuitcaseItem();
        for(int i = 0 ; i < mDeviceList.size() ; i ++ ) {
            // Marking the remaining devices connected means their next packets raise no connect
            // alarm.
            mDeviceList.get(i).setDeviceConnected(true);
            drawSuitcase(i, mDeviceList.get(i));
        }
        goneSuitcase(mDeviceList);

        beaconScanStop = false;
        // removeIndex is the deleted item's 1-based index, so the connection for its slot is
        // stopped.
        ScanStop(removeIndex - 1);
        dialog.dismiss();
        dialog.cancel();
    }

    public void setDeviceInfo(String title, String newName, String mac, String number) {
        SharedPreferences pref = getSharedPreferences("deviceInfo" , MODE_PRIVATE);
        // Appends one record under the number after the stored count, then stores the new count.
        // Example: with a count of 2, the four keys are written with suffix 3 and the count
        // becomes 3. Callers that rewrite everything clear the store first so numbering restarts
        // at 1.
        int data = pref.getInt("size", 0);
        data ++;
        SharedPreferences.Editor editor =  pref.edit();
        editor.putString(getString(R.string.beacon_name) + data, title);
        editor.putString(getString(R.string.beacon_new_name) + data, newName);
        editor.putString(getString(R.string.beacon_mac) + data, mac);
        editor.putString(getString(R.string.beacon_number) + data, number);
        editor.putInt(getString(R.string.size), data);
        editor.commit();
    }

    public void setmRssiTimer() {
        // Starts only when no timer exists. Each second it posts one beaconDataProc per device to
        // the main thread, and the MAC and RSSI are read when each post runs. It shares mRssiTimer
        // with setmRssiTimer2, so only one of the two can start.
        if( mRssiTimer == null) {
            TimerTask  mRssiTimerTask =  new TimerTask () {
                @Override
                public void run() {
                    try {
                        Log.d("Test beaconDataProc" , "Test beaconDataProc");
                        for(int i = 0 ; i < mDeviceList.size() ; i ++ ) {
                            final int finalIndex =  i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String mac =  mDeviceList.get(finalIndex).getDeviceMac();
                                    float rssi =  mDeviceList.get(finalIndex).getDeviceRssi();

                                    beaconDataProc(mac, Float.toString(rssi), finalIndex);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            };
            mRssiTimer =  new Timer();
            mRssiTimer.schedule(mRssiTimerTask, 1000, 1000);

        }
    }

    public void setmRssiTimer2() {
        // Each tick calls onBeaconServiceConnect from the timer thread, which adds a range
        // notifier and starts ranging in the region again.
        if( mRssiTimer == null) {
            TimerTask  mRssiTimerTask =  new TimerTask () {
                @Override
                public void run() {
                    try {
                        onBeaconServiceConnect();
                    } catch (Exception e) {

                    }
                }
            };
            mRssiTimer =  new Timer();
            mRssiTimer.schedule(mRssiTimerTask, 1000, 1000);

        }
    }



    private void startVibrator() {
        // Vibrates for 4000 ms; vibratorAlarmCancel stops it when the alarm sequence ends.
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(4000);
    }

    private void startAlarm(final DeviceItem deviceItem, final int alarmState) {

        // A sequence has two steps 3 s apart. The first call sets the count to 1 and shows the
        // text. After 3 s the count is below 2, so alarmMode runs once and startAlarm runs again,
        // raising the count to 2. After 3 more seconds the counters and isRunningAlarm are reset,
        // vibration stops, the text is cleared and every pending message on mHandler is removed.
        // The text stays visible for about 6 s.
        countVibration ++;
        if(alarmState == CommonInfo.STATE_CONNECT) {
            setConnectTitleText(deviceItem);
        } else  if(alarmState == CommonInfo.STATE_DISCONNECT){
            setDisConnectAlarmTitleText(deviceItem);
        }
        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(countVibration < 2) {
                        alarmMode(deviceItem, alarmState);
                        startAlarm(deviceItem, alarmState);
                    } else {
                        countVibration =  0;
                        isRunningAlarm = false;
                        countAlarm =  0;
                        vibratorAlarmCancel();
                        mHandler.removeCallbacksAndMessages( null );
                        txtAlarmMsg.setText("");
                    }
                }
            }, 3000L);
        } catch (Exception e) {

        }
    }

    private void setConnectTitleText(DeviceItem deviceItem) {
        // The on-screen banner uses the text form of the connect message.
        String msg =  getConnectMsg(deviceItem, CommonInfo.MODE_MSG_ALARM_TEXT);
        txtAlarmMsg.setText(msg);
    }

    private void setDisConnectAlarmTitleText(DeviceItem deviceItem) {
        String msg =  getDisConnectMsg(deviceItem, CommonInfo.MODE_MSG_ALARM_TEXT);
        txtAlarmMsg.setText(msg);
    }

    private void stopAnimationIcon(int index) {
        // Both views are cleared only when the image has an animation; the press flag is reset
        // either way.
        if(arrImageViewFarSuitcase[index].getAnimation() != null) {
            arrImageViewFarSuitcase[index].clearAnimation();
            arrTextViewFarSuitcase[index].clearAnimation();
        }
        checkClickAnimation =  false;
    }

    private void startAnimationIcon(int index, int animationFlag) {
        try {
            // The message code is the flag itself, so START_CONNECT_ANIMATION and
            // START_CLICK_ANIMATION must differ from the handler's other case values; arg1 is the
            // list position, used as the slot index.
            Message msg =  mHandler.obtainMessage();
            msg.what = animationFlag;
            msg.arg1 =  index;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * The timer runs on its own thread, so it only posts message CONNECT_CHECK and checkTime runs
     * on the main thread. It starts after 1 s and repeats every 1 s.
     */
    public void setCheckTimer() {
        checkConnectTimeTask =  new TimerTask() {
            @Override
            public void run() {
                Message msg =  mHandler.obtainMessage();
                msg.what = CommonInfo.CONNECT_CHECK;
                mHandler.sendMessage(msg);
            }
        };
        checkConnectTimer =  new Timer();
        checkConnectTimer.schedule(checkConnectTimeTask, 1000, 1000);
    }

    public void stopConnectCheckTimer() {
        // Does nothing when the timer was never created; otherwise it cancels both the timer and
        // its task.
        if(checkConnectTimer != null) {
            checkConnectTimer.cancel();
            checkConnectTimeTask.cancel();
        }
    }

    private boolean mBeaconConnectCheckQuit =  false;
    /**
     * index is the slot (0–4), and deviceItem should be mDeviceList.get(index). NEAR or IMMEDIATE
     * moves the device to the near row, FAR to the far row, and UNKNOWN shows the off slot icon and
     * hides both rows. Errors, such as unparseable battery text, are swallowed.
     */
    public void viewSuitcase(int index, DeviceItem deviceItem){
        try {
            int proximity = deviceItem.getDeviceProximity();
            String tempVal =  deviceItem.getNewdeviceName() + "\n";
            if(proximity ==  CommonInfo.NEAR || proximity == CommonInfo.IMMEDIATE) {
                if (arrImageViewNearSuitcase[index].getVisibility() != View.VISIBLE) {
                    arrImageViewNearSuitcase[index].setVisibility(View.VISIBLE);
                    arrTextViewNearSuitcase[index].setVisibility(View.VISIBLE);
                }

                // Comparing constant states avoids setting the slot icon again when it already
                // shows its coloured image; after UNKNOWN has set the off image, this step brings
                // the coloured one back.
                if(arrImageViewBeaconMin[index].getDrawable().getConstantState() != getResources().getDrawable(arrMinImgValue[index]).getConstantState()) {
                    switchMinImg(index);
                }

                if (arrImageViewFarSuitcase[index].getVisibility() == View.VISIBLE) {
                    arrImageViewFarSuitcase[index].setVisibility(View.INVISIBLE);
                    arrTextViewFarSuitcase[index].setVisibility(View.INVISIBLE);
                }

                arrTextViewNearSuitcase[index].setText(tempVal);
            } else if (proximity ==  CommonInfo.FAR) {
                if (arrImageViewFarSuitcase[index].getVisibility() != View.VISIBLE) {
                    arrImageViewFarSuitcase[index].setVisibility(View.VISIBLE);
                    arrTextViewFarSuitcase[index].setVisibility(View.VISIBLE);
                }
                // The battery is read from list position index, not from deviceItem, and text that
                // isn't a number throws and ends the draw. Example: "45" selects the low-battery
                // image, while "80" or "1" selects the normal one.
                int batteryValue = Integer.parseInt(mDeviceList.get(index).getBatteryValue());

                // 값 1은 데이터상 오류로 간주.
                if(batteryValue <= 60 && batteryValue !=  1) {
                    arrImageViewFarSuitcase[index].setImageResource(arrLowBatteryImgValue[index]);
                } else {
                    arrImageViewFarSuitcase[index].setImageResource(arrBigImgValue[index]);
                }

                if(arrImageViewBeaconMin[index].getDrawable().getConstantState() != getResources().getDrawable(arrMinImgValue[index]).getConstantState()) {
                    switchMinImg(index);
                }

                arrTextViewFarSuitcase[index].setText(tempVal);

                if (arrImageViewNearSuitcase[index].getVisibility() == View.VISIBLE) {
                    arrImageViewNearSuitcase[index].setVisibility(View.INVISIBLE);
                    arrTextViewNearSuitcase[index].setVisibility(View.INVISIBLE);
                }
            } else if(proximity ==  CommonInfo.UNKNOWN) {
                arrImageViewBeaconMin[index].setImageResource(R.drawable.main_suitcase_off);
                goneSuitcase(index);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void visibleSuitcase(int arrayIndex) {
        // Shows slot arrayIndex in both rows at once.
        arrImageViewNearSuitcase[arrayIndex].setVisibility(View.VISIBLE);
        arrTextViewNearSuitcase[arrayIndex].setVisibility(View.VISIBLE);
        arrImageViewFarSuitcase[arrayIndex].setVisibility(View.VISIBLE);
        arrTextViewFarSuitcase[arrayIndex].setVisibility(View.VISIBLE);
    }

    private void visibleNearSuitcase(int arrayIndex) {
        // Shows only the near-row icon and label of the slot.
        arrImageViewNearSuitcase[arrayIndex].setVisibility(View.VISIBLE);
        arrTextViewNearSuitcase[arrayIndex].setVisibility(View.VISIBLE);
    }

    private void visibleFarSuitcase(int arrayIndex) {
        // Shows only the far-row icon and label of the slot.
        arrImageViewFarSuitcase[arrayIndex].setVisibility(View.VISIBLE);
        arrTextViewFarSuitcase[arrayIndex].setVisibility(View.VISIBLE);
    }

    public void viewDialog(int i) {
        // Records the slot for Modify and Delete, then builds the dialog with the title from
        // delName, which the slot listener sets just before. Connect and Cancel are hidden, the
        // name field is filled in, and this activity is attached as its watcher. Touching outside
        // doesn't close the dialog.
        indexDelBtn =  i;
        dialogView =  getLayoutInflater().inflate(R.layout.dialog_common_custom,null);
        AlertDialog.Builder dialogBuilder =  new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        ((TextView)dialogView.findViewById(R.id.txtTitle)).setText(delName);

        TextView subTitle =   (TextView)dialogView.findViewById(R.id.txtSubTitle);
        if(settingLocalLanguageMode == CommonInfo.LANGUAGE_KOREA) {
            subTitle.setText(delName + " " + getString(R.string.sub_title_dialog));
        } else  {
            subTitle.setText(getString(R.string.sub_title_dialog) + " " + delName);
        }

        dialogView.findViewById(R.id.btnConnect).setVisibility(View.GONE);
        dialogView.findViewById(R.id.btnModify).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.btnModify).setOnClickListener(mOncliClickListener);
        dialogView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.btnDelete).setOnClickListener(mOncliClickListener);
        dialogView.findViewById(R.id.btnCancel).setVisibility(View.INVISIBLE);
        editInputNewName = (EditText) dialogView.findViewById(R.id.editInputNewName);
        editInputNewName.setText(mDeviceList.get(i).getNewdeviceName());
        // Each opening inflates a new field, so watchers don't pile up on one view.
        editInputNewName.addTextChangedListener(this);

        dialog =  dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void vibratorAlarmCancel() {
        if(vibrator != null) {
            isVibrator =  false;
            vibrator.cancel();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Below five characters the field's background is tinted grey.
        if(s.length() < 5) {
            editInputNewName.getBackground().setColorFilter(getResources().getColor(R.color.colorGray), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reaching exactly five characters shakes the field and tints it red. Longer text keeps
        // the red tint, and dropping below five turns it grey again.
        if(s.length() ==  5) {
            Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scan_shake_animation);
            editInputNewName.startAnimation(anim2);
            editInputNewName.getBackground().setColorFilter(getResources().getColor(R.color.colorRed), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * On animation end, clears the animation and applies the stored left and top as layout params,
     * with the row icon size of 70 by 137.
     */
    private class AnimationListenerImageView implements Animation.AnimationListener {
        public ImageView imageView;
        public int top;
        public int left;

        public AnimationListenerImageView(ImageView imageView, int left, int top) {
            this.imageView = imageView;
            this.top =  top;
            this.left =  left;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            imageView.clearAnimation();
            ScalableLayout.LayoutParams param =  new ScalableLayout.LayoutParams(left, top, 70, 137);

            imageView.setLayoutParams(param);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }
    /**
     * Same as the icon listener, but for a label, using the 200 by 200 label box and 38 from the
     * Sort procedures.
     */
    private class AnimationListenerTextView implements Animation.AnimationListener {
        public TextView textView;
        public int top;
        public int left;

        public AnimationListenerTextView(TextView textView, int left, int top) {
            this.textView = textView;
            this.top =  top;
            this.left =  left;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            textView.clearAnimation();
            ScalableLayout.LayoutParams param =  new ScalableLayout.LayoutParams(left, top, 200, 200, 38);
            textView.setLayoutParams(param);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    private int getSoundbyIndexNumber(int soundIndex) {
        // Maps 0–4 to raw clips; any other value returns 0, which is not a valid resource id.
        int returnVal =  0;
        if(soundIndex ==  0) {
            returnVal = R.raw.clock;
        } else if(soundIndex == 1) {
            returnVal = R.raw.charmingbell;
        } else if(soundIndex == 2) {
            returnVal = R.raw.trumpet;
        } else if(soundIndex == 3) {
            returnVal = R.raw.bell;
        } else if(soundIndex == 4) {
            returnVal = R.raw.beep;
        }

        return returnVal;
    }

    public int getHeightParam(double distance) {

        double rssiParam =  0;
        // Maps distance linearly to a top offset: 0 m gives 860, 20 m or more gives 0, and 5 m
        // gives 860 - 0.25*860 = 645. A negative distance would exceed 860 and is capped at 860.
        double ratio =  distance / 20.0;

        rssiParam =  ((ratio)  >  1.0d) ? 1.0d : (ratio);
        rssiParam *=  860.0;
        rssiParam =  860.0 - rssiParam;
        int rssiInt =  (int)rssiParam > 860 ? 860 : (int)rssiParam;
        return rssiInt;
    }

    public double getScaleXYValue(double distance) {
        double rssiParam =  0;
        // Maps distance linearly to a scale: 1.5 at 0 m down to 0.9 at 20 m or more, so 5 m gives
        // 1.5 - 0.25*0.6 = 1.35; the result is clamped to 0.9–1.5.
        double ratio = distance / 20.0;

        rssiParam =  ((ratio)  >  1.0d) ? 1.0d : (ratio);
        rssiParam *=  0.6;
        rssiParam =  1.5 - rssiParam;
        double rssiDouble =  rssiParam < 0.9d ? 0.9d : rssiParam > 1.5 ? 1.5 : rssiParam;
        return rssiDouble;
    }

    public int getTextTopValue(double distance) {
        double rssiParam =  0;

        // Maps distance linearly to a label top: 125 at 0 m down to 90 at 20 m or more, so 5 m
        // gives 125 - 8.75 = 116.25, which truncates to 116.
        double ratio =  distance / 20.0;

        rssiParam =  ((ratio)  >  1.0d) ? 1.0d : (ratio);
        rssiParam *=  35.0;
        rssiParam =  125.0 - rssiParam;
        int rssiInt =  rssiParam < 90 ? 90 : rssiParam > 125 ? 125 : (int)rssiParam;
        return rssiInt;
    }
}
