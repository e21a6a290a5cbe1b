/*
 * Binds each visit-track record to a list row. The title and date go into two text views, and the
 * image at the image base URL plus list_img fills the row's picture. Tapping the row opens
 * VisitTrackDayActivity for that record's date. BaseQuickAdapter calls convert each time a row is
 * bound, so a recycled row gets a fresh click listener for its new item.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.VisitTrackBean
import com.calvonex.smart.sxbwg.m.ui.activity.VisitTrackDayActivity
import org.jetbrains.anko.startActivity

class VisitTrackAdapter(layoutResId: Int, data: MutableList<VisitTrackBean>) :
    BaseQuickAdapter<VisitTrackBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: VisitTrackBean) {
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_des, item.date)//展示时间
        // The URL is plain concatenation with no separator added, so list_img has to be a path
        // relative to BASE_URL_ORIGIN_IMG.
        var url = BASE_URL_ORIGIN_IMG + item.list_img
        Glide.with(context).load(url)
            .apply(RequestOptions.placeholderOf(R.drawable.ic_square_placeholder_middle))
            .into(helper.getView<ImageView>(R.id.iv_item))
        //item点击跳转
        helper.itemView.setOnClickListener {
            // The date shown in tv_des is the only value passed on, under the DATE key.
            context.startActivity<VisitTrackDayActivity>(VisitTrackDayActivity.DATE to item.date)
        }
    }
}
