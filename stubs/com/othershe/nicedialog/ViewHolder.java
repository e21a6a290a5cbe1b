// Stand-in replacement for NiceDialog's ViewHolder, written for this project from the app's calls:
// holder.getView<T>(id) on the dialog layout.
package com.othershe.nicedialog;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;

public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(View view) {
        convertView = view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
