/*
 * Lists nearby devices whose advertised name contains "Travel", lets the user pick one and confirm
 * or edit its nickname in a dialog, and returns the choice to the caller with setResult. Device
 * reports reach setDeviceInfo on the main thread either from mLeScanCallback or from the local
 * broadcast "msg_recv_beacon_data_str", which MainBCRReceiver forwards to mHandler. setDeviceInfo
 * filters by name, skips MACs already listed or named in the "connectedArr" extra, and appends to
 * mDeviceItemArr, which DeviceListAdapter shows. A SCAN_DEVICE_SELECT message on mHandler, which
 * the adapter receives when it is built, carries the row index in arg1 and opens the dialog. The
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.garmevia.xelfie.xelfietravelC.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.xelfie.xelfietravelC.R;
import com.garmevia.xelfie.xelfietravelC.main.DeviceItem;
import com.garmevia.xelfie.xelfietravelC.scan.adapter.DeviceListAdapter;
import com.garmevia.xelfie.xelfietravelC.util.CommonInfo;
import com.garmevia.xelfie.xelfietravelC.util.CommonUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 스캔 Activity 클래스
 *
 */
public class ScanActivity extends Activity implements TextWatcher {

    /**
     * Display name of the default language, read once in onCreate; viewDialog uses it to choose
     * the word order of the subtitle.
     */
    private String currcentLanguage = "";

    private DeviceListAdapter mAdapter;
    /**
     * The same list object is handed to mAdapter, and selectBeaconPos indexes into it.
     */
    private ArrayList<DeviceItem> mDeviceItemArr = new ArrayList<DeviceItem>();
    /**
     * MAC addresses from the "connectedArr" extra; setDeviceInfo never lists a device whose MAC is
     * here.
     */
    private ArrayList<String> connectedList = new ArrayList<String>();
    private boolean mScanning;
    private final static long SCAN_PERIOD = 10000;

    private static final int REQUEST_ENABLE_BT = 1;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 10;
    private static final int PERMISSION_REQUEST_WRITE = 11;


    private ListView listview;
    private BluetoothAdapter mBluetoothAdapter;
    private MainBCRReceiver mMainBCR = new MainBCRReceiver();
    private static final int DEVICE_SCAN = 1;
    private BluetoothLeScanner mBLEScanner;
    private ScanCallback mScanCallback;

    /**
     * Kept so onDestroy can dismiss it and the cancel button can close it.
     */
    AlertDialog dialog;
    /**
     * The inflated dialog layout; the connect handler looks up editInputNewName in it again.
     */
    View dialogView;
    Context context;
    EditText editInputNewName;
    /**
     * Row chosen in viewDialog, read later by the connect button handler.
     */
    private int selectBeaconPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        context = this;

        Intent intent = getIntent();
        // Title size in pixels; the default 0 leaves the layout's own size untouched.
        int size = intent.getIntExtra("pop_title_size", 0);
        String connectedArr = intent.getStringExtra("connectedArr");
        // The extra is split at commas into one entry per item, so "A,B" gives two entries; an
        // empty extra leaves connectedList empty.
        if(!CommonUtil.nvl(connectedArr).equals("")){
            String [] arrData = connectedArr.split(",");
            for(int i=0; i<arrData.length; i++){
                connectedList.add(arrData[i]);
            }
        }

        TextView agree_title_text = (TextView)findViewById(R.id.agree_title_text);
        Button close_btn = (Button)findViewById(R.id.close_btn);
        LinearLayout agree_close0 = (LinearLayout)findViewById(R.id.agree_close0);
        LinearLayout agree_close1 = (LinearLayout)findViewById(R.id.agree_close1);
        LinearLayout agree_close2 = (LinearLayout)findViewById(R.id.agree_close2);
        Button rescan_btn = (Button)findViewById(R.id.rescan_btn);
        LinearLayout rescan_0 = (LinearLayout)findViewById(R.id.rescan_0);
        LinearLayout rescan_1 = (LinearLayout)findViewById(R.id.rescan_1);
        listview = (ListView)findViewById(R.id.listview);

        // Popup TextView 타이틀 사이즈 설정
        if(size > 0) {
            agree_title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        // 디바이스 정보 Listview Adapter 세팅
        mAdapter = new DeviceListAdapter(ScanActivity.this, mDeviceItemArr, mHandler);
        listview.setAdapter(mAdapter);

        // BLE 디바이스 재검색
        rescan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceItemArr.clear();
                mAdapter.setmDeviceItemArr(mDeviceItemArr);
                mAdapter.notifyDataSetChanged();
            }
        });

        rescan_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceItemArr.clear();
                mAdapter.setmDeviceItemArr(mDeviceItemArr);
                mAdapter.notifyDataSetChanged();
            }
        });

        rescan_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceItemArr.clear();
                mAdapter.setmDeviceItemArr(mDeviceItemArr);
                mAdapter.notifyDataSetChanged();
            }
        });

        // Activity 종료
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        agree_close0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        agree_close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        agree_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Only this close view suppresses the exit animation.
                overridePendingTransition(0, 0);
            }
        });

        // 언어별 텍스트 설정을 위한 표시 언어 저장
        currcentLanguage = Locale.getDefault().getDisplayLanguage();

        // Receiver 초기화 및 등록
        IntentFilter filter = new IntentFilter();
        // MainBCRReceiver acts only on msg_recv_beacon_data_str.
        filter.addAction("msg_recv_beacon_data_str");
        filter.addAction("data_array_beacon");
        // Local broadcasts stay inside the app process; the matching unregister call is in
        // onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMainBCR, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(dialog != null) {
            // Dismissing here keeps an open dialog from outliving the activity's window.
            dialog.dismiss();
        }

        // 리시버 정리
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMainBCR);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // BLE 디바이스 검색 콜백 : Rssi가 있는 디바이스
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // Scan callbacks may arrive off the main thread, so the update is posted to it;
            // mDeviceItemArr and the adapter are touched only on the main thread.
            ScanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDeviceInfo(device.getName(), device.getAddress(), rssi);
                }
            });
        }
    };

    // BLE 디바이스 정리
    private void setDeviceInfo(String deviceName, String deviceMac, int deviceRssi){

        // Device Name이 없거나 MAC이 없으면 return
        if(CommonUtil.nvl(deviceName).equals("")){
            return;
        }
        if(CommonUtil.nvl(deviceMac).equals("")){
            return;
        }
        // Device Name에 Travel이 포함되어있지 않다면 return
        if(deviceName.indexOf("Travel") == -1){
            return;
        }

        // Set to true when the MAC is already listed or already connected; either case skips the
        // insert, so each MAC appears at most once.
        boolean bInsertData = false;

        // 기 등록 디바이스 체크
        for(int i=0; i<mDeviceItemArr.size(); i++){
            // The first report for a MAC wins; later reports with a new RSSI do not update the
            // stored item.
            if(mDeviceItemArr.get(i).getDeviceMac().equals(deviceMac)){
                bInsertData = true;
                break;
            }
        }

        // 이미 접속한 디바이스 체크
        for(int i=0; i<connectedList.size(); i++){
            if(connectedList.get(i).equals(deviceMac)){
                bInsertData = true;
                break;
            }
        }

        if(!bInsertData) {
            DeviceItem data = new DeviceItem();
            // For example, "Travel 012" is shown as "Xelfie 012" and gets the number "012";
            // replace and replaceAll both change every occurrence.
            data.setDeviceName(deviceName.replace("Travel", "Xelfie"));
            data.setDeviceMac(deviceMac);
            // The RSSI is converted to a distance and then to a proximity code, both by
            // CommonUtil.
            data.setDeviceProximity(CommonUtil.dviceProximityOnlyScan(CommonUtil.rssiToDistance(deviceRssi)));
            data.setDeviceNumber(deviceName.replaceAll("Travel", "").replaceAll(" ", ""));

            mDeviceItemArr.add(data);
            mAdapter.setmDeviceItemArr(mDeviceItemArr);
            mAdapter.notifyDataSetChanged();
        }
    }

    // 디바이스 스캔 MSG
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonInfo.SCAN_DEVICE_SELECT:
                    // Dialog 표시
                    viewDialog(msg);
                    break;

                case CommonInfo.DATA_ARRAY_BEACON_INT:
                    // 디바이스 정보 정리
                    ArrayList<DeviceItem> deivceItemArr = (ArrayList<DeviceItem>) msg.obj;
                    for (int idx = 0; idx < deivceItemArr.size(); idx++) {
                        // finalIdx copies the loop index because the Runnable may only capture
                        // effectively final locals.
                        final int finalIdx = idx;
                        // mHandler runs on the main thread, so runOnUiThread executes each
                        // Runnable at once, in list order.
                        ScanActivity.this.runOnUiThread(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void run() {
                                setDeviceInfo(deivceItemArr.get(finalIdx).getDeviceName(), deivceItemArr.get(finalIdx).getDeviceMac(), (int) deivceItemArr.get(finalIdx).getDeviceRssi());
                            }
                        });
                    }
                    break;
            }
        }
    };

    // Dialog 버튼 클릭
    View.OnClickListener mOncliClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnConnect:
                    // Looked up again in dialogView, the layout of the dialog now showing.
                    editInputNewName = (EditText)dialogView.findViewById(R.id.editInputNewName);

                    String deviceNumber = mDeviceItemArr.get(selectBeaconPos).getDeviceNumber();
                    String newName = editInputNewName.getText().toString();
                    // An empty nickname falls back to the device number; a device advertised as
                    // just "Travel" has the number "", so beacon_new_name can still be empty.
                    if(!newName.equals("")){
                        deviceNumber = newName;
                    }

                    Intent intent = new Intent();

                    intent.putExtra(getString(R.string.beacon_name), mDeviceItemArr.get(selectBeaconPos).getDeviceName());
                    intent.putExtra(getString(R.string.beacon_mac), mDeviceItemArr.get(selectBeaconPos).getDeviceMac());
                    intent.putExtra(getString(R.string.beacon_new_name), deviceNumber);
                    // beacon_number keeps the original number even when beacon_new_name carries an
                    // edited one.
                    intent.putExtra(getString(R.string.beacon_number), mDeviceItemArr.get(selectBeaconPos).getDeviceNumber());

                    // RESULT_OK with these extras is the only result this activity sets.
                    setResult(RESULT_OK, intent);

                    finish();
                    break;

                case R.id.btnCancel:
                    // Cancelling closes only the dialog; the activity and its list stay open for
                    // another choice.
                    dialog.cancel();
                    break;
            }



        }
    };

    // Dialog 표시
    public void viewDialog(Message msg) {
        // arg1 is the tapped row and must index mDeviceItemArr; it is stored because the button
        // handler reads it after this method returns.
        selectBeaconPos = msg.arg1;
        String deviceNumber = mDeviceItemArr.get(selectBeaconPos).getDeviceNumber();

        dialogView = getLayoutInflater().inflate(R.layout.dialog_common_custom, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
        txtTitle.setText("Xelfie " + deviceNumber);

        TextView txtSubTitle = (TextView) dialogView.findViewById(R.id.txtSubTitle);

        // 언어별 텍스트 설정
        if(currcentLanguage.equals("한국어")){
            txtSubTitle.setText("Xelfie " + deviceNumber + " " + getString(R.string.sub_title_dialog));
        }else{
            txtSubTitle.setText(getString(R.string.sub_title_dialog) + " Xelfie " + deviceNumber);
        }

        editInputNewName = (EditText)dialogView.findViewById(R.id.editInputNewName);
        // The text is set before the watcher is added, so filling in the default number triggers
        // no colour change or shake.
        editInputNewName.setText(deviceNumber);
        editInputNewName.addTextChangedListener(this);

        View btnConnect = dialogView.findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(mOncliClickListener);

        View btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(mOncliClickListener);

        dialog = builder.create();
        // Touches outside the dialog do not cancel it, leaving the two buttons as the way to close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 닉네임 작성후 상태 감지
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 5글자 미만인 경우 색상 Reset
        if(s.length() < 5){
            // Gray is restored only below five characters; at six or more, the red set by
            // afterTextChanged stays.
            editInputNewName.getBackground().setColorFilter(getResources().getColor(R.color.colorGray), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // 5글자 입력 시 흔들림 애니메이션과 빨간색으로 경고 표시
    @Override
    public void afterTextChanged(Editable s) {
        // Fires whenever the length lands on exactly five, so both typing up to 5 and deleting
        // from 6 to 5 shake the field and tint it red.
        if(s.length() == 5){
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scan_shake_animation);
            editInputNewName.startAnimation(shake);
            editInputNewName.getBackground().setColorFilter(getResources().getColor(R.color.colorRed), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Registered with the local broadcast manager in onCreate; it runs on the main thread and
     * hands the device list to mHandler.
     */
    public class MainBCRReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "msg_recv_beacon_data_str":
                    // The list travels under the key "data_array_beacon" and is passed on to the
                    // DATA_ARRAY_BEACON_INT case of mHandler.
                    ArrayList<DeviceItem> nDeviceArr = (ArrayList<DeviceItem>) intent.getSerializableExtra("data_array_beacon");
                    mHandler.obtainMessage(CommonInfo.DATA_ARRAY_BEACON_INT, nDeviceArr).sendToTarget();
                    break;
            }
        }
    }
}
