/*
 * Lists CrossBoard readings, showing the time and the shear stress of each. It reuses the
 * single-bridge row layout, putting time in its depth column and shear stress in its first channel
 * column. Rows are recycled through a view holder in the tag.
 */
package com.teltario.statictouch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.CrossBoard;
import com.teltario.statictouch.util.NumberFormatUtils;

import java.util.List;

/**
 * 剪力板适配器
 */
public class CrossBoardAdapter extends BaseListAdapter<CrossBoard> {

    /**
     * @param context 上下文
     * @param items   数据
     */
    public CrossBoardAdapter(Context context, List<CrossBoard> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CrossBoardViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sinlge_bridge_adapter, parent, false);
            holder = new CrossBoardViewHolder();
            // timeView is bound to the layout's text_deep view, so the time appears where the
            // single-bridge list shows depth.
            holder.timeView = (TextView) convertView.findViewById(R.id.text_deep);
            holder.shearStressView = (TextView) convertView.findViewById(R.id.text_channel_1);
            convertView.setTag(holder);

        } else {
            holder = (CrossBoardViewHolder) convertView.getTag();
        }

        CrossBoard crossBoard = items.get(position);
        // The "" + concatenation converts the time to a string whatever its type, so a null object
        // shows as "null".
        holder.timeView.setText("" + crossBoard.getTime());
        // Shear stress goes through NumberFormatUtils.formatTwoDecimals, the same formatter the
        // probe adapters use for their values.
        holder.shearStressView.setText(NumberFormatUtils.formatTwoDecimals(crossBoard.getShearStress()));

        return convertView;
    }

    class CrossBoardViewHolder {

        TextView timeView;
        TextView shearStressView;

    }
}
