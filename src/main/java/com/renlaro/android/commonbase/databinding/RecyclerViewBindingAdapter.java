/*
 * A generic RecyclerView adapter with final create, bind and count methods. getItemCount returns
 * 0, so a RecyclerView using it asks for no item views. onBindViewHolder expects the nested Holder
 * type, a plain ViewHolder wrapping the item view.
 */
package com.renlaro.android.commonbase.databinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewBindingAdapter<T, H> extends RecyclerView.Adapter {

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        throw null;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder bindingHolder = (Holder) holder;
    }

    @Override
    public final int getItemCount() {
        return 0;
    }

    public static class Holder extends RecyclerView.ViewHolder {

        protected Holder(View itemView) {
            super(itemView);
        }

    }

}
