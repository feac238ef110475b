/*
 * RecyclerView holder that keeps its context, root view and a SparseArray of views keyed by int,
 * empty at construction. create is a static factory equivalent to the constructor.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

class ViewCacheHolder extends RecyclerView.ViewHolder {

    private Context        context;
    private View           rootView;
    private SparseArray<View> viewCache;

    public ViewCacheHolder(Context context, View root) {
        super(root);

        this.context = context;
        this.rootView = root;
        viewCache = new SparseArray<>();
    }

    public static ViewCacheHolder create(Context context, View root) {
        return new ViewCacheHolder(context, root);
    }

}
