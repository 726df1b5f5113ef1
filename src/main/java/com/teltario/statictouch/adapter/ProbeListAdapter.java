/*
 * Lists probe names as plain text rows in the probe list row layout. Rows are recycled through a
 * view holder stored in the tag.
 */
package com.teltario.statictouch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.statictouch.R;

import java.util.List;

/**
 * 探头列表适配器
 */
public class ProbeListAdapter extends BaseListAdapter<String> {

    public ProbeListAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProbeListViewHolder holder;
        // A new row is inflated and its TextView cached only when no recycled row is offered;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_probe_list_layout, parent, false);
            holder = new ProbeListViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text_common);
            convertView.setTag(holder);
        } else {
            holder = (ProbeListViewHolder) convertView.getTag();
        }

        // Each string is set directly, so a recycled row always shows the current position's text.
        holder.textView.setText(items.get(position));
        return convertView;
    }

    class ProbeListViewHolder {

        TextView textView;
    }
}
