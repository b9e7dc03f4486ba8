/*
 * Hosts the settings layout with an up arrow and publishes itself in a static field so the
 * preference fragment can reach it. When a language is chosen it restarts itself with the same
 * intent and no transition, so the views are built again with the new locale's resources.
 */
package com.garmevia.xelfie.xelfietravelC.setup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garmevia.xelfie.xelfietravelC.R;

public class SettingActivity extends AppCompatActivity implements SettingViewCallBack {

    /**
     * Set in onCreate so the preference fragment can reach this activity for the language
     * callback, and cleared when this activity is destroyed.
     */
    public static SettingActivity mActivity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance started by onClickListenerLanguage may set the field before this one is
        // destroyed, so the field is cleared only while it still points here.
        if (mActivity == this) {
            mActivity = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    public void onClickListenerLanguage() {

        // Finishing and then starting the same intent recreates the screen, so strings inflate
        // under the locale just applied.
        finish();
        startActivity(getIntent());
        overridePendingTransition(0,0);
    }

}
