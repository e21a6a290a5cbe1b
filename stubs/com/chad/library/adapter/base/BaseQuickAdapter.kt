// Stand-in replacement for BaseRecyclerViewAdapterHelper 3.x's BaseQuickAdapter, written for this project
// from the app's calls: subclasses pass (layoutResId[, list]) and override convert(holder, item); callers
// use data, context, getItem, setNewInstance/setNewData/setList/addData, setEmptyView, header and footer
// views, addChildClickViewIds and the item / item-child click listeners.
// Rows: one header row (a LinearLayout holding every header view), the data rows, one footer row built the
// same way; while data is empty and an empty view is set, the empty view is the only row. Positions given
// to listeners and getItem are indexes in data (the header row is not counted).
// The list given to setNewInstance, or an ArrayList given to the constructor (what mutableListOf,
// toMutableList and ArrayList() make), is used as it is, since callers keep mutating it; any other List
// (listOf, emptyList) is copied. The row holders are plain BaseViewHolder instances.
package com.chad.library.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(
    @LayoutRes private val layoutResId: Int,
    data: List<T>? = null
) : RecyclerView.Adapter<VH>() {

    var data: MutableList<T> = if (data is ArrayList<T>) data else ArrayList(data ?: emptyList())
        private set

    private var attachedContext: Context? = null

    /** The context of the RecyclerView this adapter is attached to. */
    val context: Context
        get() = attachedContext ?: throw IllegalStateException("${javaClass.simpleName} is not attached to a RecyclerView")

    private var headerLayout: LinearLayout? = null
    private var footerLayout: LinearLayout? = null
    private var emptyLayout: FrameLayout? = null
    @LayoutRes private var pendingEmptyLayoutResId = 0

    private val childClickViewIds = LinkedHashSet<Int>()
    private var itemClickListener: OnItemClickListener? = null
    private var itemChildClickListener: OnItemChildClickListener? = null

    protected abstract fun convert(holder: VH, item: T)

    open fun getItem(position: Int): T = data[position]

    /** Uses [list] itself as the adapter's data. */
    open fun setNewInstance(list: MutableList<T>?) {
        data = list ?: ArrayList()
        notifyDataSetChanged()
    }

    /** Same as [setNewInstance]. */
    open fun setNewData(data: MutableList<T>?) {
        setNewInstance(data)
    }

    /** Replaces the content of the adapter's data with the items of [list]. */
    open fun setList(list: Collection<T>?) {
        if (list !== data) {
            data.clear()
            if (list != null) data.addAll(list)
        }
        notifyDataSetChanged()
    }

    /** Appends [newData] to the adapter's data. */
    open fun addData(newData: Collection<T>) {
        val emptyWasShown = isEmptyShown()
        val start = data.size
        data.addAll(newData)
        if (emptyWasShown) notifyDataSetChanged() else notifyItemRangeInserted(headerRowCount() + start, newData.size)
    }

    fun setEmptyView(@LayoutRes layoutResId: Int) {
        val context = attachedContext
        if (context == null) {
            // Inflated against the RecyclerView when the row is made.
            pendingEmptyLayoutResId = layoutResId
            emptyLayout?.removeAllViews()
            notifyDataSetChanged()
        } else {
            setEmptyView(LayoutInflater.from(context).inflate(layoutResId, FrameLayout(context), false))
        }
    }

    fun setEmptyView(emptyView: View) {
        installEmptyView(emptyView)
        notifyDataSetChanged()
    }

    fun addHeaderView(view: View): Int {
        val layout = headerLayout ?: newRowLayout(view.context).also { headerLayout = it }
        return addToRow(layout, view)
    }

    fun addFooterView(view: View): Int {
        val layout = footerLayout ?: newRowLayout(view.context).also { footerLayout = it }
        return addToRow(layout, view)
    }

    fun removeAllHeaderView() {
        val layout = headerLayout ?: return
        if (layout.childCount > 0) {
            layout.removeAllViews()
            notifyDataSetChanged()
        }
    }

    fun removeAllFooterView() {
        val layout = footerLayout ?: return
        if (layout.childCount > 0) {
            layout.removeAllViews()
            notifyDataSetChanged()
        }
    }

    /** Views with these ids in each row report clicks to the item-child click listener. */
    fun addChildClickViewIds(@IdRes vararg viewIds: Int) {
        for (id in viewIds) childClickViewIds.add(id)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        itemChildClickListener = listener
    }

    /** The view type of the data row at [position] (an index in data). */
    protected open fun getDefItemViewType(position: Int): Int = 0

    /** The layout inflated for data rows of [viewType]. */
    @LayoutRes
    protected open fun getItemLayoutId(viewType: Int): Int = layoutResId

    override fun getItemCount(): Int =
        if (isEmptyShown()) 1 else headerRowCount() + data.size + footerRowCount()

    override fun getItemViewType(position: Int): Int {
        if (isEmptyShown()) return TYPE_EMPTY
        val headers = headerRowCount()
        if (position < headers) return TYPE_HEADER
        val dataPosition = position - headers
        return if (dataPosition < data.size) getDefItemViewType(dataPosition) else TYPE_FOOTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = when (viewType) {
            TYPE_HEADER -> prepareRowLayout(headerLayout!!, parent)
            TYPE_FOOTER -> prepareRowLayout(footerLayout!!, parent)
            TYPE_EMPTY -> prepareEmptyLayout(parent)
            else -> LayoutInflater.from(parent.context).inflate(getItemLayoutId(viewType), parent, false)
        }
        @Suppress("UNCHECKED_CAST")
        return BaseViewHolder(view) as VH
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        when (holder.itemViewType) {
            TYPE_HEADER, TYPE_FOOTER, TYPE_EMPTY -> return
        }
        bindClickListeners(holder)
        convert(holder, data[position - headerRowCount()])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedContext = recyclerView.context
        // In a grid the header, footer and empty rows take the whole width.
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            val original = manager.spanSizeLookup
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (isFixedViewType(getItemViewType(position))) manager.spanCount else original.getSpanSize(position)
            }
        }
    }

    private fun bindClickListeners(holder: VH) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener { v ->
                val position = dataPositionOf(holder)
                val listener = itemClickListener
                if (position >= 0 && listener != null) listener.onItemClick(this, v, position)
            }
        }
        if (itemChildClickListener != null) {
            for (id in childClickViewIds) {
                val child = holder.itemView.findViewById<View>(id) ?: continue
                child.setOnClickListener { v ->
                    val position = dataPositionOf(holder)
                    val listener = itemChildClickListener
                    if (position >= 0 && listener != null) listener.onItemChildClick(this, v, position)
                }
            }
        }
    }

    private fun dataPositionOf(holder: RecyclerView.ViewHolder): Int {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return -1
        val dataPosition = position - headerRowCount()
        return if (dataPosition in 0 until data.size) dataPosition else -1
    }

    private fun hasEmptyView(): Boolean =
        pendingEmptyLayoutResId != 0 || (emptyLayout?.childCount ?: 0) > 0

    private fun isEmptyShown(): Boolean = data.isEmpty() && hasEmptyView()

    private fun headerRowCount(): Int = if ((headerLayout?.childCount ?: 0) > 0) 1 else 0

    private fun footerRowCount(): Int = if ((footerLayout?.childCount ?: 0) > 0) 1 else 0

    private fun isFixedViewType(viewType: Int): Boolean =
        viewType == TYPE_HEADER || viewType == TYPE_FOOTER || viewType == TYPE_EMPTY

    private fun newRowLayout(context: Context): LinearLayout =
        LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    private fun addToRow(layout: LinearLayout, view: View): Int {
        (view.parent as? ViewGroup)?.removeView(view)
        layout.addView(view)
        // The row appears with its first view; later views only grow it.
        if (layout.childCount == 1) notifyDataSetChanged()
        return layout.childCount - 1
    }

    // Header and footer rows run along the list: full width in a vertical list, full height in a
    // horizontal one.
    private fun prepareRowLayout(layout: LinearLayout, parent: ViewGroup): View {
        (layout.parent as? ViewGroup)?.removeView(layout)
        val manager = (parent as? RecyclerView)?.layoutManager
        val horizontal = manager is LinearLayoutManager && manager.orientation == RecyclerView.HORIZONTAL
        if (horizontal) {
            layout.orientation = LinearLayout.HORIZONTAL
            layout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            layout.orientation = LinearLayout.VERTICAL
            layout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return layout
    }

    private fun installEmptyView(emptyView: View) {
        pendingEmptyLayoutResId = 0
        val layout = emptyLayout ?: FrameLayout(emptyView.context).also {
            it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            emptyLayout = it
        }
        layout.removeAllViews()
        (emptyView.parent as? ViewGroup)?.removeView(emptyView)
        layout.addView(emptyView)
    }

    private fun prepareEmptyLayout(parent: ViewGroup): View {
        if (pendingEmptyLayoutResId != 0) {
            installEmptyView(LayoutInflater.from(parent.context).inflate(pendingEmptyLayoutResId, parent, false))
        }
        val layout = emptyLayout!!
        (layout.parent as? ViewGroup)?.removeView(layout)
        return layout
    }

    companion object {
        private const val TYPE_HEADER = Int.MIN_VALUE + 1
        private const val TYPE_FOOTER = Int.MIN_VALUE + 2
        private const val TYPE_EMPTY = Int.MIN_VALUE + 3
    }
}
