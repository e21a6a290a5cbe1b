/*
 * Fills each item_rv_comment row from a LeaveMsg with the nickname, comment text and time, then
 * loads the avatar with Glide. The avatar URL comes from ImageTool.getUrl. The image is cached on
 * disk as the decoded resource, shows the default avatar drawable while it loads, and is cropped
 * to a circle.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.LeaveMsg
import com.calvonex.smart.sxbwg.m.utils.ImageTool

class CommentAdapter(data: List<LeaveMsg>)
    : BaseQuickAdapter<LeaveMsg, BaseViewHolder>(R.layout.item_rv_comment, data.toMutableList())
{
    override fun convert(holder: BaseViewHolder, item: LeaveMsg) {

        val img = holder.getView<ImageView>(R.id.iv_avatar)
        val nameText = holder.getView<TextView>(R.id.textView5)
        val commentText = holder.getView<TextView>(R.id.textView7)
        val time = holder.getView<TextView>(R.id.textView9)

        nameText.text = item.nickname
        commentText.text = item.comment
        time.text = item.time
        val circleCrop = RequestOptions.circleCropTransform()
        Glide.with(context).load(ImageTool.getUrl(item.avatar, 1, 1))
            .apply(
                RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.ic_login_avatar))
            .apply(circleCrop)
            .into(img)
    }
}
