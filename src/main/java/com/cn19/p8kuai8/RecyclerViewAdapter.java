/*
 * Adapts a list of strings to RecyclerView rows. Each row is the platform's simple_list_item_1
 * TextView, and it shows the string at its position.
 */
package com.cn19.p8kuai8;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * SearchActivity's list: one TextView a row.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    private List<String> dataList;

    RecyclerViewAdapter(Context context, List<String> dataList) {
        // The caller's list is kept by reference, so later changes show after a notify call.
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return dataList != null ? dataList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public ViewHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
