/*
 * Inflates one row layout and tags the row with its holder so CommonAdapter can recover it. It
 * caches findViewById results per id so repeated binds skip the search.
 */
package com.solnevan.carmanager.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * CommonAdapter 的行视图持有者：按 id 缓存行内的控件
 */
public class CommonViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    public CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because the adapter returns the row and the list adds it itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A null result is stored as null and still counts as not cached, so an id missing from
        // the row is searched again on every call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getMConvertView() {
        return mConvertView;
    }
}
