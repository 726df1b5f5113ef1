/*
 * RecyclerView adapter for strings that highlights the rows marked as checked. Selection lives in
 * checkedStates, a list of flags that runs in step with items and starts all false. setChecked and
 * clearChecked only change those flags, and a row's colours update the next time it is bound. The
 * click listener must be set before rows are bound, because binding is the only place it is
 * attached to a row.
 */
package com.teltario.statictouch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.callbacks.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选择的列表
 */
public class SelectableListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> items;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Index i holds the flag for items[i], and it is sized once in the constructor. For example, 3
     * items give [false, false, false], and setChecked(1) makes it [false, true, false]. Items
     * added later have no flag, so binding them throws IndexOutOfBoundsException.
     */
    private List<Boolean> checkedStates; //选中状态

    public SelectableListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        checkedStates = new ArrayList<>();
        initCheckedStates();
    }

    private void initCheckedStates() {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            checkedStates.add(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newItemViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder always builds its holders through
        // newItemViewHolder.
        bindItem((SelectableItemViewHolder) viewHolder, position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void bindItem(final SelectableItemViewHolder holder, final int position) {

        holder.textView.setText(items.get(position));

        if (itemClickListener != null) {
            // The listener is attached only if one exists at bind time, and it reports the
            // position captured when the row was bound. Rows bound before setItemClickListener get
            // no click handler until they are bound again.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder.layout, position);
                }
            });
        }

        // A checked row is drawn with the primary colour background and text_icon text colour. An
        // unchecked row reverses this, using text_icon as the background and primary_text for the
        // text.
        boolean checkedFlag = checkedStates.get(position);
        if (checkedFlag) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.textView.setTextColor(context.getResources().getColor(R.color.text_icon));

        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.text_icon));
            holder.textView.setTextColor(context.getResources().getColor(R.color.primary_text));

        }
    }

    public SelectableItemViewHolder newItemViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.item_recyler_list, viewGroup, false);
        return new SelectableItemViewHolder(itemView);
    }


    /**
     * 设置选中
     */
    public void setChecked(int position) {

        // Only the flag is changed; the caller must notify the adapter (for example
        // notifyItemChanged) to redraw the row, and an out-of-range position throws.
        checkedStates.set(position, true);
    }

    /**
     * 清除选中标记
     */
    public void clearChecked() {
        // This loops over items.size(), so it covers every flag only while the two lists are the
        // same length; like setChecked, it does not notify the adapter.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            checkedStates.set(i, false);
        }
    }

    /**
     * Caches the row's text and its clickable RelativeLayout container, which bindItem colours and
     * gives the click listener.
     */
    class SelectableItemViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        RelativeLayout layout;

        public SelectableItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text_item_list);
            layout = (RelativeLayout) itemView.findViewById(R.id.re_item_list);
        }
    }

}
