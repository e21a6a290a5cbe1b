/*
 * Lists reading entries, each with a title and a thumbnail. Tapping a row opens WebActivity with
 * the fixed title "微信约读". It loads the entry's third_url when that is set, and otherwise the H5
 * "constructing" page. As in the other list adapters, the constructor copies the list for the base
 * adapter and keeps the original in datas.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.bean.NewOnLineSubBean
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.utils.ImageTool
import org.jetbrains.anko.startActivity

class WeChatAdapter(resId: Int, datas: List<NewOnLineSubBean>) :
    BaseQuickAdapter<NewOnLineSubBean, BaseViewHolder>(resId, datas.toMutableList()) {
    var datas: List<NewOnLineSubBean>

    init {
        this.datas = datas
    }

    override fun convert(helper: BaseViewHolder, item: NewOnLineSubBean) {
        helper.setText(R.id.tv_wechat_item, item.title)
        // ImageTool.getUrl builds the address from default_img. Unlike the other adapters here, no
        // placeholder or cache options are applied.
        Glide.with(context).load(ImageTool.getUrl( item.default_img.toString(), 1, 3, 31))
                .into(helper.getView<ImageView>(R.id.iv_wechat_item))
        helper.itemView.setOnClickListener {
            //根据是否有url跳转
            if (item.third_url.isNullOrEmpty()) {
                // No separator is inserted, so BASE_URL_H5 has to end in a slash for
                // "h5/constructing.html" to form a valid path.
                context.startActivity<WebActivity>(
                        WebActivity.URL to "${BASE_URL_H5}h5/constructing.html",
                        WebActivity.TITLE to "微信约读")
            } else {
                val url = item.third_url
                context.startActivity<WebActivity>(
                        WebActivity.URL to url,
                        WebActivity.TITLE to "微信约读")

            }
        }
    }
}
