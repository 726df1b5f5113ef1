/*
 * Shows strings as rows in the probe list row layout, which is the same layout and view id that
 * ProbeListAdapter uses. Rows are recycled through a holder in the tag.
 */
package com.teltario.statictouch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.statictouch.R;

import java.util.List;

/**
 * 简单的文本适配器
 */
public class ProbeTextAdapter extends BaseListAdapter<String> {

    public ProbeTextAdapter(Context context, List<String> items) {

        super(context, items);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProbeTextViewHolder holder;

        // Recycling works through the tag: a fresh row stores its holder, and a reused row reads
        // the holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_probe_list_layout, parent, false);
            holder = new ProbeTextViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text_common);
            convertView.setTag(holder);
        } else {
            holder = (ProbeTextViewHolder) convertView.getTag();
        }

        // The text is rebound on every call, so leftover text from a recycled row is always
        // overwritten.
        holder.textView.setText(items.get(position));
        return convertView;
    }

    class ProbeTextViewHolder {

        TextView textView;
    }
}
