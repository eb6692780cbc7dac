/*
 * A generic RecyclerView ViewHolder that only wraps the item view, with a protected constructor.
 */
package com.renlaro.android.commonbase.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected BaseViewHolder(View itemView) {
        super(itemView);
    }
}
