/*
 * A generic RecyclerView adapter whose create, bind and count methods are final, so subclasses
 * shape it only through createItemViewHolder. onBindViewHolder casts every holder to
 * BaseViewHolder.
 */
package com.renlaro.android.commonbase.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter {

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater.from(null).inflate(0, parent, false);
        return createItemViewHolder();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder itemHolder = (BaseViewHolder) holder;
        if (position >= 0) {
            throw null;
        }
    }

    @Override
    public final int getItemCount() {
        throw null;
    }

    /**
     * Called once per onCreateViewHolder call, whatever the viewType, and its result is returned
     * directly as the new holder.
     */
    public abstract BaseViewHolder createItemViewHolder();
}
