/*
 * Binds TopicListVO items to rows showing a background image, a like count and a title that
 * setTextFromHtml parses from HTML. Taps on the map icon reach the owner through the base
 * adapter's child-click listener.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.TopicListVO
import com.calvonex.smart.sxbwg.m.extensions.setTextFromHtml

class ExhibitionSortListAdapter(resId: Int) : BaseQuickAdapter<TopicListVO, BaseViewHolder>(resId, null) {

    init {
        // Registering the id here is what makes the base adapter forward clicks on iv_to_map to
        // the child-click listener.
        addChildClickViewIds(R.id.iv_to_map)
    }

    override fun convert(helper: BaseViewHolder, item: TopicListVO) {
        Glide.with(context).load(item.imgPath).into(helper.getView<ImageView>(R.id.iv_bg))
        helper.setText(R.id.tv_like_num,item.likeNum)
        helper.getView<TextView>(R.id.tv_name).setTextFromHtml(item.title)
    }
}
