/*
 * Concrete binding for a layout with one bound root view. The constructor maps that view, attaches
 * this binding as the root tag and marks everything dirty, which requests a rebind.
 * executeBindings then only clears the dirty flags. setVariable stores item and host and accepts
 * position and length without keeping them.
 */
package com.renlaro.android.commonbase.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.renlaro.android.commonbase.BR;

public class LayoutListItemBindingVarsBindingImpl extends LayoutListItemBindingVarsBinding {
    /**
     * Bit set of pending changes, read and written only while synchronized on this; any nonzero
     * value makes hasPendingBindings report true.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final View boundView;

    public LayoutListItemBindingVarsBindingImpl(@NonNull View view, @Nullable DataBindingComponent component) {
        // The 0 local field count agrees with onFieldChange, which ignores every change and
        // returns false.
        super(component, view, 0);

        // Maps a single view, so the returned array has one entry and index 0 is the root.
        Object[] objs = mapBindings(component, view, 1, null, null);
        boundView = (View) objs[0];
        // Clears the tag already on the view before setRootTag attaches this binding to it.
        boundView.setTag(null);
        setRootTag(view);
        // Marks everything dirty and requests a rebind, so hasPendingBindings is true right after
        // construction.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // No view is updated here; clearing the flags is the only effect, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean setVariable(int variableId, @Nullable Object value) {
        // Stays true for the four handled ids; any other id returns false, telling the caller this
        // binding has no such variable.
        boolean variableSet = true;
        if (BR.item == variableId) {
            item = value;
        } else if (BR.position == variableId) {
            ((Integer) value).intValue();
        } else if (BR.host == variableId) {
            host = value;
        } else if (BR.length == variableId) {
            ((Integer) value).intValue();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Sets a nonzero value, so hasPendingBindings stays true until executeBindings sets
            // the flags back to 0.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
