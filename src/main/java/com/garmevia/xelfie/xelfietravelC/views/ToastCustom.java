/*
 * Shows a toast built from a custom layout with the message in its text view; the short and long
 * variants pass the matching platform duration to one shared method, which sets duration and view
 * before calling show().
 */
package com.garmevia.xelfie.xelfietravelC.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevia.xelfie.xelfietravelC.R;

public class ToastCustom extends Toast {

    /**
     * Kept so each showToast call can fetch the layout inflater.
     */
    Context mContext;

    public ToastCustom(Context context) {
        super(context);
        mContext = context;
    }

    public void showToast(String msg, int duration) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_common_custom_view, null);

        TextView text = (TextView) layout.findViewById(R.id.toast_msg);
        text.setText(msg);
        setDuration(duration);
        // The view must be set before show(); each call inflates a fresh layout.
        setView(layout);
        show();
    }

    public void showToastShort(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToastLong(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }
}
