/*
 * Lists route names in a dialog and keeps one row selected, drawn in black while the others are
 * grey. Tapping a row's title moves the selection there and rebinds every row.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.RouteMeet

//切换排序 切换路线dialog adapter
class RouteMeetDialogAdapter(resId: Int): BaseQuickAdapter<RouteMeet, BaseViewHolder>(resId) {

    /**
     * Starts at 0, so the first row is highlighted until a tap changes it. Only the click handler
     * writes it.
     */
    var selectedPosition = 0
        private set

    override fun convert(holder: BaseViewHolder, item: RouteMeet) {
        with(holder.itemView){
            val tv = holder.getView<TextView>(R.id.title)

            tv.text = item.road_name
            // layoutPosition counts any header rows, so it matches selectedPosition only when
            // indexes line up with it.
            if (holder.layoutPosition == selectedPosition){
                tv.setTextColor(context.resources.getColor(R.color.black_text))
            }else{
                tv.setTextColor(context.resources.getColor(R.color.grey_text))
            }

            tv.setOnClickListener {
                // The rows are bound again, so the highlight moves to the tapped row.
                selectedPosition = holder.layoutPosition
                notifyDataSetChanged()
            }
        }
    }
}
