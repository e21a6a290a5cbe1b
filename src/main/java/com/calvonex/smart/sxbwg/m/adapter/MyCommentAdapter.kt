/*
 * Binds one CommentBean per row: a circle-cropped avatar loaded from the image base URL plus the
 * bean's relative avatar path, and the nickname, comment text and time.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.CommentBean

class MyCommentAdapter(layoutResId: Int, data: List<CommentBean>) : BaseQuickAdapter<CommentBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.avatar)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_avatar_placeholder))
                .into(helper.getView<ImageView>(R.id.ivAvatar))

        helper.setText(R.id.tvName, item.nickname)
        helper.setText(R.id.tvContent, item.comment)
        // Shows created_at when it is non-null and otherwise falls back to datetime.
        helper.setText(R.id.tvTime, item.created_at ?: item.datetime)
    }
}
