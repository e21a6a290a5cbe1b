/*
 * Binds recommendation entries to rows with a title and a cover image, and picks a destination
 * screen when the cover is tapped. The tap chooses one of five targets from item fields. A null
 * aid opens a plain web page. An if_third_url of 1 opens the third-party page, or a placeholder
 * page when third_url is empty. Otherwise an if_commentcate of 0 opens a report page, and any
 * other value opens BenifitDetailActivity.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.RecommandBean
import com.calvonex.smart.sxbwg.m.ui.activity.BenifitDetailActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebReportActivity
import org.jetbrains.anko.startActivity

class AcRecommandAdapter(resId : Int, var datas: List<RecommandBean>) : BaseQuickAdapter<RecommandBean, BaseViewHolder>(resId, datas.toMutableList()) {
    override fun convert(helper: BaseViewHolder, item: RecommandBean) {
        // The cover url is BASE_URL_ORIGIN_IMG plus default_img. The placeholder drawable shows
        // until the load finishes, and DiskCacheStrategy.RESOURCE keeps the decoded image on disk.
        helper.setText(R.id.tv_recommand_item,item.title)
        //THINK 本身的占位图是否合理？应该有默认的占位图，等接口获取后，有显示跟接口一样的图。
        Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.default_img).apply(
            RequestOptions().placeholder(R.drawable.img_def_zixun).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(
            helper.getView(R.id.iv_recommand_item))

        helper.getView<ImageView>(R.id.iv_recommand_item).setOnClickListener {
            // With a null aid, item.url opens unchanged, without the BASE_URL_H5 prefix that the
            // report branch adds.
            if (item.aid == null){
                context.startActivity<WebActivity>(WebActivity.URL to item.url,WebActivity.TITLE to item.title!!)
            } else{
                // A null or empty third_url falls back to h5/constructing.html under BASE_URL_H5.
                if (item.if_third_url == 1){
                    //打开第三方网站
                    if (item.third_url.isNullOrEmpty()){
                        context.startActivity<WebActivity>(WebActivity.URL to BASE_URL_H5 + "h5/constructing.html",WebActivity.TITLE to "讲解推介")
                    } else{
                        context.startActivity<WebActivity>(WebActivity.URL to item.third_url,WebActivity.TITLE to "讲解推介")
                    }
                } else {
                    // Example: aid 5, if_third_url 0 and if_commentcate 0 open WebReportActivity
                    // with BASE_URL_H5 + url and TITLE_TYPE 1. With if_commentcate 1,
                    // BenifitDetailActivity gets the raw url and isComment true.
                    if (item.if_commentcate == 0) {
                        context.startActivity<WebReportActivity>(WebReportActivity.URL to BASE_URL_H5 + item.url,WebReportActivity.AID to  item.aid!!,WebReportActivity.TITLE_TYPE to 1,WebReportActivity.IS_HIDE to 0)
                    } else {
                        context.startActivity<BenifitDetailActivity>("url" to item.url,"aid" to item.aid!!,"isComment" to true,"hidethirdurl" to 0)
                    }
                }
            }
        }

    }
}
