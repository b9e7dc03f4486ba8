/*
 * Acts as the launch screen: it writes the near and far device settings to shared preferences,
 * shows the app version, then makes sure the runtime permissions are granted and Bluetooth is on
 * before opening MainActivity. Control runs from onCreate to PermissionCheck, which either goes
 * straight to goMainActivity or asks first through PermissionCheckProc. When Bluetooth is off,
 * goMainActivity asks the system to enable it, and onActivityResult calls it again once the user
 * agrees. The intro finishes itself after starting MainActivity and when the user refuses
 * Bluetooth.
 */
package com.garmevia.xelfie.xelfietravelC.intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.garmevia.xelfie.xelfietravelC.R;
import com.garmevia.xelfie.xelfietravelC.main.MainActivity;
import com.garmevia.xelfie.xelfietravelC.util.CommonUtil;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

public class IntroActivity extends Activity {

    /**
     * Request code for the Bluetooth-enable prompt; onActivityResult matches on it to recognise
     * that answer.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    Context context;
    private boolean permissionDenied = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        context = this;

        // Settings are saved before the permission flow starts, so they are in place whatever the
        // user answers later.
        setDeviceSetting();

        TextView ver_text = (TextView)findViewById(R.id.ver_text);
        ver_text.setText("Version " + CommonUtil.getVersion(context));

        PermissionCheck();
    }

    /**
     * Activity 변경
     *
     */
    private void goMainActivity() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // BT가 ON 상태인 경우 MainActivity로 진입
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // The 2000 ms delay keeps the intro on screen for two seconds; the Handler posts to
            // the main thread's looper because it is created on that thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                    // If MainActivity is already in the task, the activities above it are cleared
                    // and that instance receives the intent instead of a new one being created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // Zero for both animations switches screens without a transition.
                    overridePendingTransition(0, 0);
                    // Finishing removes the intro from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                }
            }, 2000);
        // BT가 ON 상태가 아닌 경우 BT를 ON하기 위해서 요청하고 onActivityResult에서 대기한다.
        }else{
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns; a refusal closes the intro
                if (resultCode == RESULT_OK) {
                    // goMainActivity reads the adapter state again, so with Bluetooth now on it
                    // starts the delayed jump to MainActivity.
                    goMainActivity();
                } else {
                    finish();
                }
                break;

        }

    }

    /**
     * Permission Check
     *
     */
    private void PermissionCheck(){

        boolean permission = true;

        // Below API 23 permissions are granted at install time, so permission stays true and the
        // flow goes straight on.
        if(Build.VERSION.SDK_INT >= 23){

            if(checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
            {
                permission = false;
            }

            if(checkSelfPermission(android.Manifest.permission.INTERNET)!= PackageManager.PERMISSION_GRANTED)
            {
                permission = false;
            }
        }

        // A single missing permission is enough to send the user through the request flow.
        if(!permission) {
            PermissionCheckProc();
        }else{
            goMainActivity();
        }
    }

    /**
     * Asks for the location, storage-write and internet permissions through TedPermission; the
     * denial dialog calls this method again, so the user can be asked repeatedly until they grant
     * or choose to finish.
     */
    private void PermissionCheckProc() {

        // PermissionListener 객체 생성
        PermissionListener permissionlistener = new PermissionListener() {

            @Override
            public void onPermissionGranted() {
                goMainActivity();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                try {
                    // The dialog offers two choices: app_finish closes the intro, while
                    // permission_setting runs the request again.
                    new AlertDialog.Builder(IntroActivity.this)
                            .setMessage(getString(R.string.permission_msg2))
                            .setPositiveButton(getString(R.string.app_finish), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.permission_setting), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionCheckProc();
                                }
                            })
                            .show();
                }catch(Exception e){}
            }

        };

        // setDeniedMessage supplies the text TedPermission shows on denial; the outcome comes back
        // through permissionlistener above.
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage(getString(R.string.permission_msg))
                .setPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.INTERNET)
                .check();
    }


    /**
     * Device Setting
     *
     */
    private void setDeviceSetting() {

        // Both values start at 0.0f and change only if one of the string comparisons below
        // matches.
        float fNear = 0.0f;
        float fFar = 0.0f;

        if("Travel".equals("Thermosafer")){
            fNear = 2.0f;
            fFar = 5.0f;

        }else if("Travel".equals("XBeacon")){
            fNear = 3.0f;
            fFar = 30.0f;
        }

        // Mode 0 is Context.MODE_PRIVATE; the file name and both keys come from string resources,
        // so readers of these settings must use the same resource ids.
        SharedPreferences sf = getSharedPreferences(getString(R.string.key_device_setting), 0);
        SharedPreferences.Editor editor = sf.edit();

        // Device Near 설정값 저장
        editor.putFloat(getString(R.string.key_near), fNear);
        editor.commit();

        // Device Far 설정값 저장
        editor.putFloat(getString(R.string.key_far), fFar);
        editor.commit();
    }



}
