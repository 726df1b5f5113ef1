/*
 * Shows a list of strings, one per row, in the common text row layout. Rows are recycled through a
 * view holder kept in the row's tag.
 */
package com.teltario.statictouch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.statictouch.R;

import java.util.List;

/**
 * 简单文本适配器
 */
public class CommonTextAdapter extends BaseListAdapter<String> {
    public CommonTextAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommonTextViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the layout_ attributes on the row's root are ignored
            // and the ListView gives the row default layout params.
            convertView = inflater.inflate(R.layout.item_common_text_layout, null);
            holder = new CommonTextViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text_common);
            convertView.setTag(holder);

        } else {
            holder = (CommonTextViewHolder) convertView.getTag();
        }

        // Each row's text is replaced on every call, so a recycled row never shows its previous
        // string.
        holder.textView.setText(items.get(position));

        return convertView;
    }

    class CommonTextViewHolder {
        TextView textView;
    }
}
