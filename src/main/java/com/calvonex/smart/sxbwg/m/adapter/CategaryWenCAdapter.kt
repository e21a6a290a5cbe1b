/*
 * Binds SubClasse titles into an RvAdapter list and highlights a single row. The row whose
 * position equals checkedPosition gets a white background and an accent text colour, and every
 * other row gets grey with black text. Callers move the highlight through setCheckedPosition.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.SubClasse
import com.calvonex.smart.sxbwg.m.holder.RvHolder
import com.calvonex.smart.sxbwg.m.listener.RvListener

class CategaryWenCAdapter(mContext: Context, datas: List<SubClasse>, listener: RvListener)
    : RvAdapter<SubClasse>(mContext, datas, listener) {
    // 修改背景色  item 选择
    private var checkedPosition = 0

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_categary_wenc
    }

    override fun getHolder(view: View?, viewType: Int): RvHolder<*> {
        return SortHolder(view!!, viewType, listener)
    }

    private inner class SortHolder(private val mView: View, type: Int, listener: RvListener) : RvHolder<SubClasse>(mView, type, listener) {
        private val tvName = mView.findViewById<TextView>(R.id.tv_categary_wenC)
        override fun bindHolder(subClass: SubClasse, position: Int) {
            tvName.text = subClass.title
            // The else branch resets both colours, so a recycled holder never keeps an earlier
            // highlight.
            if (position == checkedPosition){
                mView.setBackgroundColor(Color.parseColor("#ffffff"))
                tvName.setTextColor(Color.parseColor("#c77a3a"))
            }else{
                mView.setBackgroundColor(Color.parseColor("#ffd9d9d9"))
                tvName.setTextColor(Color.parseColor("#000000"))
            }
        }
    }

    fun setCheckedPosition(position: Int) {
        this.checkedPosition = position
        // The whole list is refreshed because two rows change: the one that was checked before and
        // the new one.
        notifyDataSetChanged()
    }
}
