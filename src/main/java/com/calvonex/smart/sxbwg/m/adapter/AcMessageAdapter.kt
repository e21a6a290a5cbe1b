/*
 * Renders comment entries. Each row shows the nickname, comment text, time and a circular avatar.
 * A reply block appears only when the comment carries a non-empty reply.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.CommentEntity
import com.calvonex.smart.sxbwg.m.utils.ImageTool

/**
 * 文章相关留言
 */
class AcMessageAdapter(resId: Int, var datas: MutableList<CommentEntity>) :
    BaseQuickAdapter<CommentEntity, BaseViewHolder>(resId, datas) {
    override fun convert(helper: BaseViewHolder, item: CommentEntity) {
        helper.setText(R.id.tv_username_item,item.nickname)
        helper.setText(R.id.tv_message_content,item.comment)
        helper.setText(R.id.tv_time_message,item.created_at)

        val img = helper.getView<ImageView>(R.id.iv_message_item)
        // The avatar is loaded as a bitmap so that setResource can wrap it in a
        // RoundedBitmapDrawable marked circular. That drawable then replaces the plain bitmap the
        // superclass has just set.
        Glide.with(context).asBitmap().load(ImageTool.getUrl(item.avatar,1,2,31)).into(object : BitmapImageViewTarget(img){
            override fun setResource(resource: Bitmap?) {
                super.setResource(resource)
                val circleDrawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
                circleDrawable.isCircular = true
                img.setImageDrawable(circleDrawable)
            }
        })

        val replymgs = item.replymgs

        // Rows are recycled, so both branches set all three reply views. Without the else branch,
        // a row reused from a comment that had a reply would still show the old reply.
        if (!replymgs.isNullOrEmpty()){
            helper.getView<TextView>(R.id.textView6).visibility = View.VISIBLE

            helper.getView<TextView>(R.id.textView8).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tv_replay).visibility = View.VISIBLE

            helper.setText(R.id.tv_replay,item.replymgs)
        } else {
            helper.getView<TextView>(R.id.textView6).visibility = View.GONE

            helper.getView<TextView>(R.id.textView8).visibility = View.GONE
            helper.getView<TextView>(R.id.tv_replay).visibility = View.GONE
        }
    }
}
