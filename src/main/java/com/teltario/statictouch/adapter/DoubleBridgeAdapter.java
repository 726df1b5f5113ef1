/*
 * Lists double-bridge probe samples in three columns: depth, tip pressure and side-wall pressure.
 * Each value is formatted with NumberFormatUtils.formatTwoDecimals, and rows are recycled through
 * a cached view holder.
 */
package com.teltario.statictouch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.util.NumberFormatUtils;

import java.util.List;

/**
 * 双桥探头结果显示适配器
 */
public class DoubleBridgeAdapter extends BaseListAdapter<DoubleBridge> {
    public DoubleBridgeAdapter(Context context, List<DoubleBridge> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DoubleBridgeViewHolder holder;

        if (convertView == null) {
            // The row is inflated against the parent without attaching, so the AdapterView can add
            // it itself and its layout_ attributes still apply.
            convertView = inflater.inflate(R.layout.item_double_bridge_adapter, parent, false);
            holder = new DoubleBridgeViewHolder();
            holder.deepView = (TextView) convertView.findViewById(R.id.text_deep);
            // The two pressure values go to the layout's numbered channel views: tip pressure to
            // channel 1 and side-wall pressure to channel 2.
            holder.tipPressureView = (TextView) convertView.findViewById(R.id.text_channel_1);
            holder.sideWallPressureView = (TextView) convertView.findViewById(R.id.text_channel_2);
            convertView.setTag(holder);
        } else {
            holder = (DoubleBridgeViewHolder) convertView.getTag();
        }

        DoubleBridge doubleBridge = items.get(position);
        // All three columns use the same formatter, so depth and both pressures come out in one
        // consistent number format.
        holder.deepView.setText(NumberFormatUtils.formatTwoDecimals(doubleBridge.getDeep()));
        holder.tipPressureView.setText(NumberFormatUtils.formatTwoDecimals(doubleBridge.getTipPressure()));
        holder.sideWallPressureView.setText(NumberFormatUtils.formatTwoDecimals(doubleBridge.getSideWallPressure()));

        return convertView;
    }

    class DoubleBridgeViewHolder {

        TextView deepView;
        TextView tipPressureView;
        TextView sideWallPressureView;

    }
}
