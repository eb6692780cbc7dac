/*
 * Package-private DiffCallback fixed to Object items that adds nothing to its parent.
 */
package com.renlaro.android.commonbase.adapter;

class ObjectDiffCallback extends DiffCallback<Object> {
}
