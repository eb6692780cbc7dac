package com.renlaro.android.commonbase.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * The constructor is protected, so only subclasses or this package can create holders.
     */
    protected BaseViewHolder() {
        super(null);
    }
}
