/*
 * Shows volunteer-home entries as image tiles, and tapping a tile's image opens WebActivity with
 * the entry's url and title. The constructor copies the given list with toMutableList() for the
 * base adapter and keeps the original reference in datas. Adding or removing items through the
 * adapter's own data therefore does not change datas, and the reverse also holds.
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
import com.calvonex.smart.sxbwg.m.bean.JoinUs
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import org.jetbrains.anko.startActivity

class VolunteerHomeAdapter(resId: Int, datas: List<JoinUs.HomeBean>) :
    BaseQuickAdapter<JoinUs.HomeBean, BaseViewHolder>(resId, datas.toMutableList()) {
    var datas:List<JoinUs.HomeBean>
    init {
        this.datas=datas
    }
    override fun convert(helper: BaseViewHolder, item: JoinUs.HomeBean) {
        val view = helper.getView<ImageView>(R.id.iv_recommand_item)//图标
        // DiskCacheStrategy.RESOURCE keeps the decoded, transformed image on disk, so later binds
        // of the same URL skip decoding.
        Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.list_img).apply(
            RequestOptions()
                .placeholder(R.drawable.img_def_zixun)//占位图
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)//缓存
        ).into(view)
        // The listener sits on the image view only, so taps elsewhere in the row start nothing.
        view.setOnClickListener {
            context.startActivity<WebActivity>(
                WebActivity.URL to item.url,
                WebActivity.TITLE to item.title!!
            )
        }
    }
}
