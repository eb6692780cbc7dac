/*
 * Declares an abstract data binding class holding two bindable Object variables, item and host,
 * which its concrete subclass assigns inside setVariable.
 */
package com.renlaro.android.commonbase.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutListItemBindingVarsBinding extends ViewDataBinding {
    @Bindable
    public Object item;
    @Bindable
    public Object host;

    public LayoutListItemBindingVarsBinding(Object obj, View view, int localFieldCount) {
        super(obj, view, localFieldCount);

    }
}
