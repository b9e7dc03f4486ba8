/*
 * Lets the settings screen be restarted after a language change.
 */
package com.garmevia.xelfie.xelfietravelC.setup;

public interface SettingViewCallBack {

    public void onClickListenerLanguage();

}
