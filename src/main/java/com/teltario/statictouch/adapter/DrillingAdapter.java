/*
 * Lists drilling records, one per row, showing the project name and the drilling number. Rows are
 * recycled by caching both TextViews in a holder kept in the row's tag.
 */
package com.teltario.statictouch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.Drilling;

import java.util.List;

/**
 * 钻孔数据适配器
 */
public class DrillingAdapter extends BaseListAdapter<Drilling> {

    public DrillingAdapter(Context context, List<Drilling> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrillingViewHolder holder;

        // A recycled row keeps its holder in the tag, so the findViewById lookups only run when a
        // new row is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_dri, parent, false);
            holder = new DrillingViewHolder();
            holder.projectNameView = (TextView) convertView.findViewById(R.id.text_project_name);
            holder.driNumberView = (TextView) convertView.findViewById(R.id.text_dri_num);
            convertView.setTag(holder);
        } else {
            holder = (DrillingViewHolder) convertView.getTag();
        }

        Drilling dri = items.get(position);
        // Both fields are passed to setText exactly as the getters return them, with no
        // formatting.
        holder.projectNameView.setText(dri.getMProjectName());
        holder.driNumberView.setText(dri.getMDriNumber());

        return convertView;
    }

    class DrillingViewHolder {

        TextView projectNameView;
        TextView driNumberView;
    }
}
