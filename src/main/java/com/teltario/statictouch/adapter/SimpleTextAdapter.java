/*
 * Shows a list of strings in the common text row layout, which is the same layout
 * CommonTextAdapter uses. Rows are recycled through a view holder kept in the tag.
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
public class SimpleTextAdapter extends BaseListAdapter<String> {

    public SimpleTextAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SimpleTextViewHolder holder;

        if (convertView == null) {
            // A null parent here means the row root's layout_ attributes are dropped, so the
            // ListView applies default layout params.
            convertView = inflater.inflate(R.layout.item_common_text_layout, null);
            holder = new SimpleTextViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text_common);
            convertView.setTag(holder);

        } else {
            holder = (SimpleTextViewHolder) convertView.getTag();
        }

        // The text is set for every position, so recycled rows never keep stale text.
        holder.textView.setText(items.get(position));
        return convertView;
    }

    class SimpleTextViewHolder {
        TextView textView;
    }


}
