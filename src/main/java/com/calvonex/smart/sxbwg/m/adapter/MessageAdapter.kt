/*
 * Lists MessageBean entries with a title, a date range, an address and a list image. Tapping an
 * entry opens its html_url in a WebActivity that can be shared. The image URL comes from
 * ImageTool.getUrl, and Glide caches only the final decoded resource on disk.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.MessageBean
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.utils.ImageTool
import org.jetbrains.anko.startActivity

class MessageAdapter(resId: Int, datas: List<MessageBean>) : BaseQuickAdapter<MessageBean, BaseViewHolder>(resId, datas.toMutableList()) {

    /**
     * Holds the list passed to the constructor; the adapter's own data is a separate mutable copy,
     * so adding to or removing from one does not change the other.
     */
    var datas: List<MessageBean>

    init {
        this.datas = datas
    }

    override fun convert(helper: BaseViewHolder, item: MessageBean) {

        helper.setText(R.id.tv_title_zixun_item, item.title)
        helper.setText(R.id.tv_time_zixun, "时间： ${item.start_date}---${item.end_date}")
        helper.setText(R.id.tv_address_zixun, "地点：${item.address}")

        Glide.with(context).load(ImageTool.getUrl(item.list_img.toString(), 1, 3))
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.img_def_zixun))
                .into(helper.getView<ImageView>(R.id.iv_zixun_item))

        helper.itemView.setOnClickListener({
            val shareUrl = item.html_url.toString()
            // The screen title stays fixed while the entry's title is passed as the subtitle; when
            // the entry's title is null, the subtitle falls back to that same fixed text.
            val title = item.title ?: "新展资讯"
            val desc = item.abstract_desc ?: ""
            val img = ""

            context.startActivity<WebActivity>(WebActivity.URL to shareUrl,
                    WebActivity.TITLE to "新展资讯",
                    WebActivity.SUBTITLE to title,
                    WebActivity.SHARE to true,
                    WebActivity.DESC to desc,
                    WebActivity.IMG to img
            )
        })
    }

}
