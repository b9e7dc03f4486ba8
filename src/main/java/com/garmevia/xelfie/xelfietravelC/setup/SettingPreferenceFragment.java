/*
 * Builds the settings list from R.xml.settings and wires its entries. Tapping the company info
 * entry opens a web page, and the version entry shows the app's version name. Choosing a language
 * applies a locale, records the mode in MainActivity and asks the live SettingActivity to restart.
 * A shared-preference listener is registered in onCreate and removed in onDestroy, and it
 * refreshes the alarm summary and the language title whenever those keys change.
 */
package com.garmevia.xelfie.xelfietravelC.setup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.widget.BaseAdapter;

import com.garmevia.xelfie.xelfietravelC.R;
import com.garmevia.xelfie.xelfietravelC.main.MainActivity;
import com.garmevia.xelfie.xelfietravelC.util.CommonInfo;
import com.garmevia.xelfie.xelfietravelC.util.CommonUtil;

public class SettingPreferenceFragment  extends PreferenceFragment implements Preference.OnPreferenceClickListener{

    Context context;
    SettingViewCallBack settingViewCallBack;

    ListPreference listPreAlarm;
    SwitchPreference switchPreAlarm;

    ListPreference listPreLanguage;

    SharedPreferences prefs;

    PreferenceScreen preScreenCompanyInfo;
    PreferenceScreen preScreenVersionInfo;


    /**
     * addPreferencesFromResource must run first, because every findPreference below returns null
     * until the XML is loaded.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        listPreAlarm = (ListPreference)findPreference(getString(R.string.key_list_alarm));

        switchPreAlarm = (SwitchPreference)findPreference(getString(R.string.key_toggle_alarm));

        preScreenCompanyInfo = (PreferenceScreen)findPreference(getString(R.string.key_company_info));

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The listener is kept in a field because SharedPreferences holds listeners only weakly,
        // and a local instance could be collected.
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        preScreenCompanyInfo.setOnPreferenceClickListener(this);

        // Returning false lets the default click handling go on after the browser intent has been
        // started.
        findPreference(getResources().getString(R.string.key_company_info)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.company.example/"));
                startActivity(intent);
                return false;
            }
        });

        preScreenVersionInfo = (PreferenceScreen)findPreference(getResources().getString(R.string.key_software_version));
        // Reads the static MainActivity.context, so that field must be set before this fragment is
        // created, or getVersion fails.
        preScreenVersionInfo.setSummary(CommonUtil.getVersion(MainActivity.context));

        listPreLanguage = (ListPreference)findPreference(getString(R.string.key_language_mode));
        listPreLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The list value is a numeric string that matches the LANGUAGE_* constants. For
                // example, "0" applies Korean when MainActivity.currcentLanguage equals the string
                // compared below and English otherwise. A non-numeric value throws
                // NumberFormatException.
                switch (Integer.parseInt(newValue.toString()))
                {
                    case CommonInfo.LANGUAGE_DEFAULT:
                        if(MainActivity.currcentLanguage.equals("한국어")) {

                            CommonUtil.setLocale("ko", getResources());
                            MainActivity.settingLocalLanguageMode = CommonInfo.LANGUAGE_KOREA;
                        }
                        else
                        {
                            CommonUtil.setLocale("en", getResources());
                            MainActivity.settingLocalLanguageMode = CommonInfo.LANGUAGE_ENGLISH;
                        }
                        break;
                    case CommonInfo.LANGUAGE_KOREA:
                        CommonUtil.setLocale("ko", getResources());
                        MainActivity.settingLocalLanguageMode = CommonInfo.LANGUAGE_KOREA;
                        break;
                    case CommonInfo.LANGUAGE_ENGLISH:
                        CommonUtil.setLocale("en", getResources());
                        MainActivity.settingLocalLanguageMode = CommonInfo.LANGUAGE_ENGLISH;
                        break;
                }

                // The locale is applied before the restart, so the recreated activity loads the
                // new strings. SettingActivity.mActivity must be alive at this point, because a
                // null value fails here. Returning true stores the new value.
                settingViewCallBack = SettingActivity.mActivity;
                settingViewCallBack.onClickListenerLanguage();

                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no callback reaches a fragment that is being torn
        // down.
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        super.onDestroy();
    }

    /**
     * Copies the selected entries into the alarm summary and the language title, then notifies the
     * root adapter so the visible rows redraw.
     */
    public void updateView()
    {
        listPreAlarm.setSummary(listPreAlarm.getEntry());

        listPreLanguage.setTitle(listPreLanguage.getEntry());

        ((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
    }

    /**
     * Compares raw key strings, so a change under any other key is ignored. Each branch notifies
     * the root adapter because changing a summary or title alone does not refresh rows already on
     * screen.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefListener= new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
        {
            if (key.equals("key_list_alarm")) {

                listPreAlarm.setSummary(listPreAlarm.getEntry());

                ((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
            }
            else if(key.equals("key_language_mode")) {

                listPreLanguage.setTitle(listPreLanguage.getEntry());

                ((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
            }
        }
    };

    /**
     * Sends a tap on the company info entry to the browser, while taps on other entries do
     * nothing. Returning false keeps the default click handling.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference.getKey().equals(getString(R.string.key_company_info))) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.company.example/"));
            startActivity(intent);
        }

        return false;
    }

}
