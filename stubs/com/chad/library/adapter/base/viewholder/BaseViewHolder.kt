// Stand-in replacement for BaseRecyclerViewAdapterHelper's BaseViewHolder, written for this project from
// the app's calls: holder.getView<T>(id) (views are cached per holder), holder.setText(id, text) chained,
// and the RecyclerView.ViewHolder members itemView, layoutPosition and itemViewType.
package com.chad.library.adapter.base.viewholder

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val views = SparseArray<View>()

    open fun <T : View> getView(@IdRes viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
                ?: throw IllegalStateException("No view with id " + idName(viewId) + " in this row")
            views.put(viewId, view)
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    open fun setText(@IdRes viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    private fun idName(viewId: Int): String =
        try {
            itemView.resources.getResourceEntryName(viewId)
        } catch (e: Exception) {
            viewId.toString()
        }
}
