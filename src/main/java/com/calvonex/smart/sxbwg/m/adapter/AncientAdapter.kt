/*
 * Binds only the title of each Children entry. A tap on ct_ancient_item goes to the adapter's
 * child-click listener, so whatever screen owns the adapter decides what it does.
 */
package com.calvonex.smart.sxbwg.m.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.Children

/**
 * 古籍文字的左侧 UI
 */
class AncientAdapter(resId : Int, var datas: List<Children>) : BaseQuickAdapter<Children, BaseViewHolder>(resId, datas.toMutableList()){
    init {
        // Registering the id makes BaseQuickAdapter forward clicks on that view to
        // setOnItemChildClickListener.
        addChildClickViewIds(R.id.ct_ancient_item)
    }

    override fun convert(helper: BaseViewHolder, item: Children) {
        helper.setText(R.id.tv_ancient_title,item.title)
    }
}
