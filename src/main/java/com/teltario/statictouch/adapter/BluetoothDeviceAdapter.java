/*
 * Shows each Bluetooth device in a list row with its name and hardware address. Rows are recycled
 * through a view holder stored in the row's tag.
 */
package com.teltario.statictouch.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.statictouch.R;

import java.util.List;

/**
 * 关联蓝牙设备适配器
 */
public class BluetoothDeviceAdapter extends BaseListAdapter<BluetoothDevice> {

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BluetoothDeviceViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its
        // TextViews are cached in a holder. Otherwise the holder cached earlier is read back from
        // the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_blue_list, parent, false);
            holder = new BluetoothDeviceViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.text_address);
            convertView.setTag(holder);
        } else {
            holder = (BluetoothDeviceViewHolder) convertView.getTag();
        }

        BluetoothDevice bluetoothDevice = items.get(position);
        // Concatenating with "" turns a null device name into the text "null" instead of passing
        // null to setText. getName can return null when the device has no name yet.
        holder.nameView.setText("" + bluetoothDevice.getName());
        holder.addressView.setText("" + bluetoothDevice.getAddress());

        return convertView;
    }

    class BluetoothDeviceViewHolder {
        TextView nameView;
        TextView addressView;

    }
}
