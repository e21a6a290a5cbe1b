/*
 * Binds story items, each with a cover image, a title and a "more" icon that opens WebActivity
 * with the item's third_url and title. The play icon is registered as a child click view, so the
 * base adapter's child click listener receives its taps.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.JinGBean
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.utils.ImageTool
import org.jetbrains.anko.internals.AnkoInternals

class StoryJGAdapter(resId: Int, datas:List<JinGBean>) :
    BaseQuickAdapter<JinGBean, BaseViewHolder>(resId,datas.toMutableList()) {
    /**
     * The base adapter got its own copy via toMutableList, so later changes to the adapter's list
     * are not reflected here.
     */
    var datas: List<JinGBean> = datas
    init {
        addChildClickViewIds(R.id.iv_play_story_item)
    }

    override fun convert(helper: BaseViewHolder, item: JinGBean) {
        // RESOURCE caches only the decoded, transformed image on disk, not the source download.
        Glide.with(context).load(ImageTool.getUrl("${item.default_img}", 1, 3, 31))
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(helper.getView<ImageView>(R.id.iv_story_item))
        helper.setText(R.id.tv_title_story_item,item.title)
        helper.getView<ImageView>(R.id.iv_more_item_story).setOnClickListener {
            AnkoInternals.internalStartActivity(
                context,
                WebActivity::class.java,
                arrayOf(WebActivity.URL to "${item.third_url}", WebActivity.TITLE to "${item.title}")
            )
        }
    }
}
