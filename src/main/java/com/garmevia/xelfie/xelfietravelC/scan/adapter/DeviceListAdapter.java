/*
 * Turns a list of DeviceItem entries into list rows, each a single TextView that shows the device
 * name with a proximity label and colours it by proximity. Rows are recycled through a ViewHolder
 * kept as the view's tag, and the holder records which position it currently shows. A tap flashes
 * the row grey, posts a 150 ms restore to the shared Handler and sends that Handler a
 * SCAN_DEVICE_SELECT message carrying the tapped position. getView always reads the current
 * backing list, so setmDeviceItemArr changes what later rows show.
 */
package com.garmevia.xelfie.xelfietravelC.scan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevia.xelfie.xelfietravelC.R;
import com.garmevia.xelfie.xelfietravelC.main.DeviceItem;
import com.garmevia.xelfie.xelfietravelC.util.CommonInfo;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    private ArrayList<DeviceItem> mDeviceItemArr;
    private Handler mHandler;
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    public DeviceListAdapter(Context context, ArrayList<DeviceItem> DeviceItemArr, Handler handler) {
        mDeviceItemArr = DeviceItemArr;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return mDeviceItemArr.size();
    }

    @Override
    public DeviceItem getItem(int position) {
        return mDeviceItemArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, so it follows the item rather than its position
        // in the list.
        return mDeviceItemArr.get(position).hashCode();
    }

    /**
     * Only swaps the reference and does not notify, so the caller must call notifyDataSetChanged
     * before the list view redraws.
     */
    public void setmDeviceItemArr(ArrayList<DeviceItem> DeviceItemArr) {
        this.mDeviceItemArr = DeviceItemArr;
    }

    @Override
    public View getView(final int pos, View convertView, final ViewGroup parent) {
    final ViewHolder viewHolder;

        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag is reused.
        if (convertView == null) {

            convertView = View.inflate(parent.getContext(), R.layout.item_device_list, null);
            viewHolder = new ViewHolder();

            viewHolder.device_text = (TextView) convertView.findViewById(R.id.device_text);

            convertView.setTag(viewHolder);
        }
        else {

            viewHolder = (ViewHolder)convertView.getTag();
        }

        // A recycled row can be rebound to a different position, so the delayed restore reads
        // holder.pos instead of the captured pos.
        viewHolder.pos = pos;
        setBGColorViewHolder(viewHolder, pos);

        try {
            // A fresh listener is set on every bind, so the pos it captures always matches this
            // binding.
            viewHolder.device_text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View a_v) {
                    // The row flashes light grey on tap. After 150 ms it is restored to the
                    // colours for the item it shows then, if the list still holds that position.
                    viewHolder.device_text.setBackgroundColor(Color.parseColor("#EEEEEE"));
                    try {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                viewHolder.device_text.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                // If the list shrank, for example to 2 items while holder.pos is
                                // 3, the row stays plain white and no index error occurs.
                                if (viewHolder.pos < mDeviceItemArr.size()) {
                                    setBGColorViewHolder(viewHolder, viewHolder.pos);
                                }
                            }
                        }, 150);
                    }catch (Exception e){}

                    // arg1 carries the position captured at bind time, which the handler uses to
                    // look up the selected device.
                    Message msg = mHandler.obtainMessage();
                    msg.what = CommonInfo.SCAN_DEVICE_SELECT;
                    msg.arg1 = pos;
                    mHandler.sendMessage(msg);
                }
            });
        }catch (Exception e){}

        return convertView;
    }

    /**
     * IMMEDIATE gives a green background with white text, while NEAR and FAR give white with black
     * text, so a NEAR item reads "Travel (NEAR)". Any other code, such as UNKNOWN, leaves the
     * colours unchanged and gives an empty label, "Name ()".
     */
    public void setBGColorViewHolder(ViewHolder viewHolder, int pos) {

        String strDeviceProximity = "";
        switch (mDeviceItemArr.get(pos).getDeviceProximity())
        {
            case CommonInfo.IMMEDIATE:
                strDeviceProximity = "IMMEDIATE";
                viewHolder.device_text.setBackgroundColor(Color.parseColor("#1DDB16"));
                viewHolder.device_text.setTextColor(Color.parseColor("#ffffff"));
                break;

            case CommonInfo.NEAR:
                strDeviceProximity = "NEAR";
                viewHolder.device_text.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.device_text.setTextColor(Color.parseColor("#000000"));
                break;

            case CommonInfo.FAR:
                strDeviceProximity = "FAR";
                viewHolder.device_text.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.device_text.setTextColor(Color.parseColor("#000000"));
                break;
        }
        viewHolder.device_text.setText(mDeviceItemArr.get(pos).getDeviceName() + " (" + strDeviceProximity + ")");
    }

    /**
     * Caches the row's TextView and the position currently bound to it.
     */
    private class ViewHolder {

        private TextView device_text;
        private int pos;
    }
}
