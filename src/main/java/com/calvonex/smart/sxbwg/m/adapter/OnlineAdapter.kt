/*
 * Binds NewOnLineSubBean rows with a title, comment count, upvote count, a heart icon showing
 * whether the user has upvoted, and a cover image. Taps on the heart, the comment count and the
 * image reach the base adapter's child-click listener, which is registered outside this class.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.NewOnLineSubBean

class OnlineAdapter(resId: Int, datas: List<NewOnLineSubBean>) : BaseQuickAdapter<NewOnLineSubBean, BaseViewHolder>(resId, datas.toMutableList()) {
    /**
     * The base adapter holds a mutable copy of this list, so edits made through it do not reach
     * this property.
     */
    var datas = datas

    init {
        // Only these three views report child clicks; taps elsewhere on the row do not.
        addChildClickViewIds(R.id.tv_heart_item_online, R.id.tv_message_online_item, R.id.iv_online_item)
    }

    override fun convert(helper: BaseViewHolder, item: NewOnLineSubBean) {
        helper.setText(R.id.tv_online_item, item.title)
        // Counts are shown as plain numbers, so upvotes of 12 appear as "12".
        helper.setText(R.id.tv_message_online_item, item.comments.toString())
        helper.setText(R.id.tv_heart_item_online, item.upvotes.toString())
        // Only the value 1 picks the filled heart; 0 or any other value shows the other drawable.
        if (item.if_upvote == 1) {
            helper.getView<TextView>(R.id.tv_heart_item_online).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.img_heart_yes), null, null, null)
        } else {
            helper.getView<TextView>(R.id.tv_heart_item_online).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.img_heart_activity), null, null, null)
        }

        // With the memory cache skipped and disk caching off, the image is fetched again on every
        // bind, so an image changed on the server shows up on the next scroll.
        Glide.with(context)
                .load(BASE_URL_ORIGIN_IMG + item.default_img)
                .placeholder(R.drawable.img_def_zixun)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(helper.getView<ImageView>(R.id.iv_online_item))
    }
}
