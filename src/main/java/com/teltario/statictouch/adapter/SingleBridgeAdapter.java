/*
 * Lists single-bridge probe samples, showing depth and tip pressure, both formatted by
 * NumberFormatUtils.formatTwoDecimals. It shares its row layout with CrossBoardAdapter, and rows
 * are recycled through a view holder in the tag.
 */
package com.teltario.statictouch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.util.NumberFormatUtils;

import java.util.List;

/**
 * 单桥探头数据适配器
 * <p/>
 * 显示深度和尖端阻力
 */
public class SingleBridgeAdapter extends BaseListAdapter<SingleBridge> {

    public SingleBridgeAdapter(Context context, List<SingleBridge> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SingleBridgeViewHolder holder;
        if (convertView == null) {
            // The row is inflated against the parent without attaching, so its layout_ attributes
            // apply and the AdapterView can add it itself.
            convertView = inflater.inflate(R.layout.item_sinlge_bridge_adapter, parent, false);
            holder = new SingleBridgeViewHolder();
            holder.deepView = (TextView) convertView.findViewById(R.id.text_deep);
            // Tip pressure goes in the layout's first channel view, the same slot where the
            // double-bridge rows put tip pressure.
            holder.tipPressureView = (TextView) convertView.findViewById(R.id.text_channel_1);
            convertView.setTag(holder);
        } else {
            holder = (SingleBridgeViewHolder) convertView.getTag();
        }

        SingleBridge singleBridge = items.get(position);
        // Both values go through the same formatter, so depth and pressure display in one number
        // format.
        holder.deepView.setText(NumberFormatUtils.formatTwoDecimals(singleBridge.getDeep()));
        holder.tipPressureView.setText(NumberFormatUtils.formatTwoDecimals(singleBridge.getTipPressure()));

        return convertView;
    }

    class SingleBridgeViewHolder {

        TextView deepView;
        TextView tipPressureView;

    }
}
