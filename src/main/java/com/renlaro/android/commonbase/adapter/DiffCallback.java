/*
 * Extends DiffUtil's Callback with a generic item type T. All four size and comparison overrides
 * are final, so subclasses cannot replace them.
 */
package com.renlaro.android.commonbase.adapter;

import androidx.recyclerview.widget.DiffUtil;

public class DiffCallback<T> extends DiffUtil.Callback {

    @Override
    public final int getOldListSize() {
        throw null;
    }

    @Override
    public final int getNewListSize() {
        throw null;
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        throw null;
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        throw null;
    }
}
