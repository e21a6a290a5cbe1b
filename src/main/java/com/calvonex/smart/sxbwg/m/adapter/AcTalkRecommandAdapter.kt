/*
 * Binds the same rows as AcRecommandAdapter but with a shorter tap route. An if_third_url of 1
 * opens the third-party page, or the constructing page when third_url is null or empty. Any other
 * value opens WebReportActivity. The report page is keyed on cid rather than aid and gets
 * TITLE_TYPE 3 and IS_HIDE 1.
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
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebReportActivity
import org.jetbrains.anko.startActivity

/**
 * 视听讲解的推荐适配器
 */
class AcTalkRecommandAdapter(resId : Int, var datas: List<RecommandBean>) : BaseQuickAdapter<RecommandBean, BaseViewHolder>(resId, datas.toMutableList()){
    override fun convert(helper: BaseViewHolder, item: RecommandBean) {
        helper.setText(R.id.tv_recommand_item,item.title)
        //THINK 本身的占位图是否合理？应该有默认的占位图，等接口获取后，有显示跟接口一样的图。
        Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.default_img).apply(RequestOptions().placeholder(R.drawable.img_def_zixun).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(helper.getView(R.id.iv_recommand_item))


        // As in AcRecommandAdapter, the listener sits on the cover image, not on itemView, so a
        // tap on the title does not navigate.
        helper.getView<ImageView>(R.id.iv_recommand_item).setOnClickListener {
            if (item.if_third_url == 1){
                //打开第三方网站
                if (item.third_url.isNullOrEmpty()){
                    context.startActivity<WebActivity>(WebActivity.URL to BASE_URL_H5 + "h5/constructing.html",WebActivity.TITLE to "讲解推介")
                } else{
                    context.startActivity<WebActivity>(WebActivity.URL to item.third_url,WebActivity.TITLE to "讲解推介")
                }
            } else {
                //todo  推荐这里没有判断是否是在站内还是文物，这两种都跳转到文物的收藏详情
                context.startActivity<WebReportActivity>(WebReportActivity.URL to BASE_URL_H5 + item.url,WebReportActivity.AID to  item.cid!!,WebReportActivity.TITLE_TYPE to 3,WebReportActivity.IS_HIDE to 1)
            }
        }
    }
}
