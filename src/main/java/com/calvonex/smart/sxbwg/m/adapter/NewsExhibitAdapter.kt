/*
 * Lists NewsPastBean entries, each with a title and a cover image whose URL is the image base URL
 * joined to list_img. Tapping a row opens WebActivity on the entry's html_url with a fixed heading
 * and sharing turned on. The title is also passed as subtitle and description.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.NewsPastBean
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import org.jetbrains.anko.internals.AnkoInternals

class NewsExhibitAdapter(resId: Int, datas: List<NewsPastBean>) : BaseQuickAdapter<NewsPastBean, BaseViewHolder>(resId, datas.toMutableList()) {

    /**
     * Holds the list passed in; the base adapter was given a separate copy made by toMutableList,
     * so changes to one list do not show in the other.
     */
    var datas = datas

    override fun convert(helper: BaseViewHolder, item: NewsPastBean) {
        helper.setText(R.id.tv_title_recall_item, item.title)
        // RESOURCE disk caching keeps only the decoded image, and the placeholder shows while it
        // loads or if none arrives.
        Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.list_img)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.img_def_zixun))
                .into(helper.getView<ImageView>(R.id.iv_recall_item))
        // The listener is set again on each bind, so a recycled row opens the item it now shows.
        helper.itemView.setOnClickListener {
            AnkoInternals.internalStartActivity(context, WebActivity::class.java, arrayOf(WebActivity.URL to item.html_url, WebActivity.TITLE to "往期回顾", WebActivity.SUBTITLE to item.title, WebActivity.SHARE to true, WebActivity.DESC to item.title, WebActivity.IMG to ""))
        }
    }
}
