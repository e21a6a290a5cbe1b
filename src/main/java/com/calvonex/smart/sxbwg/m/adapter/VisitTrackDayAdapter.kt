/*
 * Shows a day's exhibits as center-cropped pictures and opens PlayerActivity for the tapped
 * exhibit. The constructor takes a nullable list and hands it straight to BaseQuickAdapter. Each
 * bind builds the image URL from the base URL and list_img. It then sets a new click listener that
 * carries that row's exhibit id.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.VisitTrackDayBean
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import org.jetbrains.anko.startActivity

class VisitTrackDayAdapter(layoutResId: Int, data: MutableList<VisitTrackDayBean.ExhibitList>?) :
    BaseQuickAdapter<VisitTrackDayBean.ExhibitList, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: VisitTrackDayBean.ExhibitList) {

        var url = BASE_URL_ORIGIN_IMG + item.list_img
        // The placeholder shows until the load finishes. The center-crop transform then fills the
        // view and cuts off whatever overflows.
        Glide.with(context).load(url)
            .apply(RequestOptions.placeholderOf(R.drawable.ic_square_placeholder_middle))
            .apply(RequestOptions.centerCropTransform())
            .into(helper.getView<ImageView>(R.id.iv))//展览图片

        //条目点击事件
        helper.itemView.setOnClickListener {
            // exhibit_id is passed as its toString() text under the ID key, so the receiving
            // screen gets a String extra, not a number.
            context.startActivity<PlayerActivity>(PlayerActivity.ID to item.exhibit_id.toString())
        }
    }
}
