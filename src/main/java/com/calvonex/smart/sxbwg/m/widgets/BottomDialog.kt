/*
 * Shows a bottom sheet that lists strings. You set it up with chained setters and show it through
 * a stored FragmentManager. setData wraps the rows in a new ListAdapter that captures the item
 * listener current at that moment. bindView later attaches that adapter to a RecyclerView. Layout,
 * height, dim and outside-cancel settings override the base getters, and they are saved and
 * restored with the rows.
 */
package com.calvonex.smart.sxbwg.m.widgets

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import me.shaohui.bottomdialog.BaseBottomDialog

class BottomDialog : BaseBottomDialog() {

    companion object {
        /**
         * Stores the manager, so show() can later be called without arguments.
         */
        fun create(manager: FragmentManager): BottomDialog {
            val dialog = BottomDialog()
            dialog.mFragmentManager = manager
            return dialog
        }
    }

    /**
     * Only setData creates this, and bindView hands it to the RecyclerView, so setData has to come
     * before the view is bound.
     */
    private lateinit var mAdapter: ListAdapter
    private var mFragmentManager: FragmentManager? = null
    private var mLayoutRes: Int = 0
    /**
     * Receives the clicked row's layout position and its text.
     */
    private var mOnItemClickListener: ((Int, String) -> Unit)? = null

    private val KEY_LAYOUT_RES = "bottom_layout_res"
    private val KEY_HEIGHT = "bottom_height"
    private val KEY_DIM = "bottom_dim"
    private val KEY_CANCEL_OUTSIDE = "bottom_cancel_outside"
    private val KEY_DATA = "bottom_data"


    /**
     * These start from the base class defaults during construction. The setters replace them, and
     * the overridden getters return them.
     */
    private var mIsCancelOutside = super.getCancelOutside()
    private var mTag = super.getFragmentTag()
    private var mDimAmount = super.getDimAmount()
    private var mHeight = super.getHeight()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            mLayoutRes = it.getInt(KEY_LAYOUT_RES)
            mHeight = it.getInt(KEY_HEIGHT)
            mDimAmount = it.getFloat(KEY_DIM)
            mIsCancelOutside = it.getBoolean(KEY_CANCEL_OUTSIDE)
            // The rows come back; the item click listener, which the caller set, does not.
            setData(it.getStringArrayList(KEY_DATA) ?: ArrayList())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_LAYOUT_RES, mLayoutRes)
        outState.putInt(KEY_HEIGHT, mHeight)
        outState.putFloat(KEY_DIM, mDimAmount)
        outState.putBoolean(KEY_CANCEL_OUTSIDE, mIsCancelOutside)
        // The rows are copied into an ArrayList because the bundle stores string lists only in
        // that form.
        outState.putStringArrayList(KEY_DATA, ArrayList(mData))
        super.onSaveInstanceState(outState)
    }

    fun setFragmentManager(manager: FragmentManager): BottomDialog {
        this.mFragmentManager = manager
        return this
    }

    fun setLayoutRes(layoutRes: Int): BottomDialog {
        this.mLayoutRes = layoutRes
        return this
    }

    fun setCancelOutside(cancel: Boolean): BottomDialog {
        this.mIsCancelOutside = cancel
        return this
    }

    fun setTag(tag: String): BottomDialog {
        this.mTag = tag
        return this
    }

    fun setDimAmount(dim: Float): BottomDialog {
        this.mDimAmount = dim
        return this
    }

    fun setHeight(heightPx: Int): BottomDialog {
        this.mHeight = heightPx
        return this
    }

    override fun getDimAmount(): Float {
        return mDimAmount
    }

    override fun getHeight(): Int {
        return mHeight
    }

    override fun getCancelOutside(): Boolean {
        return mIsCancelOutside
    }

    override fun getFragmentTag(): String {
        return mTag
    }

    /**
     * Uses the manager given to create or setFragmentManager, and returns the dialog for chaining.
     */
    fun show(): BaseBottomDialog {
        show(mFragmentManager)
        return this
    }

    private var mData: List<String> = ArrayList()
    /**
     * Call setOnItemClickListener before this, because the adapter captures the listener now and
     * never sees a later one. Each call builds a fresh adapter holding a copy of the rows.
     */
    fun setData(data: List<String>): BottomDialog {
        this.mData = data
        mAdapter =  ListAdapter(ArrayList(), mOnItemClickListener,this).apply { addData(mData) }
        return this
    }

    override fun getLayoutRes(): Int {
        // Zero means no layout was chosen, so the default list layout is used.
        return if (mLayoutRes == 0) R.layout.layout_bottom_list_dialog else mLayoutRes
    }

    override fun bindView(v: View) {
        // Only a RecyclerView is configured here. Any other view is left unchanged.
        when (v) {
            is RecyclerView -> {
                v.layoutManager = LinearLayoutManager(context)
                v.adapter = mAdapter
                // Adds a row divider whose color, thickness and side margin all come from
                // resources.
                v.addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                        .color(ContextCompat.getColor(requireActivity(), R.color.line_grey))
                        .sizeResId(R.dimen.divider_1dp_height)
                        .marginResId(R.dimen.moment_24_dp_margin)
                        .build())
            }
        }
    }

    fun setOnItemClickListener(listener: (Int, String) -> Unit): BottomDialog {
        this.mOnItemClickListener = listener
        return this
    }

    class ListAdapter(data: List<String>, private var listener: ((Int, String) -> Unit)?,
                      private var bottomDialog: BottomDialog) :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bottom_list, data) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.getView<TextView>(R.id.tv).apply {
                text = item
                // With no listener, a tap does nothing and the sheet stays open. With a listener,
                // the callback runs first and the sheet then closes. State loss is allowed, so it
                // closes even after state has been saved.
                setOnClickListener {
                    if (listener != null) {
                        // layoutPosition is the row's current index, e.g. 0 for the first string.
                        listener!!(helper.layoutPosition, item)
                        bottomDialog.dismissAllowingStateLoss()
                    }
                }
            }

        }
    }
}
