/*
 * Binds SubAncientBean entries to rows with a title and an image. Tapping a row opens the item's
 * url in WebActivity, titled with the item's title.
 */
package com.calvonex.smart.sxbwg.m.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.SubAncientBean
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.utils.ImageTool
import org.jetbrains.anko.startActivity

class BenifitAdapter(resId : Int, var datas: List<SubAncientBean>) : BaseQuickAdapter<SubAncientBean, BaseViewHolder>(resId, datas.toMutableList()) {
    override fun convert(helper: BaseViewHolder, item: SubAncientBean) {
        //转化数据
        helper.setText(R.id.tv_item_benifit,item.title)
        // The image url comes from ImageTool.getUrl with default_img and the fixed arguments 1, 3
        // and 31. It loads with no placeholder and no circular crop, unlike the avatar in
        // AcMessageAdapter.
        Glide.with(context).load(ImageTool.getUrl(item.default_img,1,3,31)).into(helper.getView(R.id.iv_benifit_item))
        helper.itemView.setOnClickListener {
            context.startActivity<WebActivity>(WebActivity.URL to item.url,WebActivity.TITLE to item.title)
        }
    }
}
