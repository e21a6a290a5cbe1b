/*
 * Binds each moment post into a feed row with the avatar, name, time, text, comment and like
 * counts, like icon and a nested image grid. Tapping the comment count opens CommentActivity for
 * the post's pid. Tapping the like count calls HttpManager.momentDoLike; a result of 1 toggles the
 * like locally and rebinds the row, and error 405 opens LoginActivity. Both taps do nothing inside
 * a MomentActivity whose mFrom is 2. initGridLayoutManager picks the grid's column count, and the
 * inner ImageAdapter sizes each cell to match that count, so the two must change together.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.MomentBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.activity.CommentActivity
import com.calvonex.smart.sxbwg.m.ui.activity.ImageActivity
import com.calvonex.smart.sxbwg.m.ui.activity.LoginActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MomentActivity
import com.calvonex.smart.sxbwg.m.utils.ScreenUtil
import org.jetbrains.anko.startActivity

/**
 * The incoming list is copied with toMutableList, so later changes to the caller's list do not
 * reach the adapter.
 */
class MomentAdapter(layoutResId: Int, data: List<MomentBean>) : BaseQuickAdapter<MomentBean, BaseViewHolder>(layoutResId, data.toMutableList()) {
    override fun convert(helper: BaseViewHolder, item: MomentBean) {
        // 头像
        val ivAvatar = helper.getView<ImageView>(R.id.ivAvatar)

        // The avatar URL is BASE_URL_ORIGIN_IMG followed by the bean's avatar path, drawn
        // circle-cropped with a placeholder while it loads.
        Glide.with(context)
                .load(BASE_URL_ORIGIN_IMG + item.avatar)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_avatar_placeholder))
                .into(ivAvatar)

        helper.setText(R.id.tvName, item.nickname)
                .setText(R.id.tvTime, item.addtime)
                .setText(R.id.tvContent, item.content)
                .setText(R.id.tvComment, item.comment_num.toString())
                .setText(R.id.tvLike, item.like_num.toString())

        // Rows are recycled, so the listener is set again on every bind and captures the current
        // item.
        helper.getView<TextView>(R.id.tvComment)
                .setOnClickListener {
                    // mFrom 为 2 时点击评论无效
                    if (context is MomentActivity && (context as MomentActivity).mFrom == 2) return@setOnClickListener

                    context.startActivity<CommentActivity>(CommentActivity.PID to item.pid)
                }
        // The click handler below uses this bind-time value rather than re-reading item.is_like.
        // notifyItemChanged rebinds the row, which captures a fresh value.
        val isLike = item.is_like
        if (isLike == 1) {
            ContextCompat.getDrawable(context, R.drawable.ic_like_checked)?.apply {
                // setCompoundDrawables draws nothing unless the drawable already has bounds, so
                // bounds are set to its intrinsic minimum size.
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
        } else {
            ContextCompat.getDrawable(context, R.drawable.ic_like)?.apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
        }.also {
            helper.getView<TextView>(R.id.tvLike)
                    .setCompoundDrawables(it, null, null, null)
        }

        helper.getView<TextView>(R.id.tvLike)
                .setOnClickListener {
                    // mFrom 为 2 时点击点赞无效
                    if (context is MomentActivity && (context as MomentActivity).mFrom == 2) return@setOnClickListener

                    // The subscriber is tied to the activity's lifecycle, which requires the
                    // adapter's context to be a FragmentActivity.
                    HttpManager.momentDoLike(HttpSubscriber(object : OnResultCallBack<Int>() {
                        override fun onSuccess(t: Int) {
                            if (t == 1) {
                                // The value flips between 0 and 1. For example, with isLike 0 and
                                // like_num 7, a success sets is_like to 1 and like_num to 8.
                                item.is_like = 1 - isLike
                                if (isLike == 0) item.like_num += 1 else item.like_num -= 1
                                // The position is read when the callback runs, not when the row
                                // was bound.
                                notifyItemChanged(helper.layoutPosition)
                            }
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            // Only code 405 gets a response, which is sending the user to login;
                            // any other error is ignored.
                            if (code == 405) {
                                context.startActivity<LoginActivity>()
                            }
                        }
                    }, (context as FragmentActivity).lifecycle), item.pid)
                }

        if (item.content.isEmpty())
            helper.getView<TextView>(R.id.tvContent).visibility = View.GONE
        else
            helper.getView<TextView>(R.id.tvContent).visibility = View.VISIBLE

        val rv = helper.getView<RecyclerView>(R.id.rv)
        // A post without images hides the grid. Otherwise a new layout manager and image adapter
        // are built on every bind.
        if (item.imgs.isEmpty()) {
            rv.visibility = View.GONE
        } else {
            rv.visibility = View.VISIBLE
            // 设置LayoutManager
            rv.layoutManager = initGridLayoutManager(item.imgs, context)
            rv.adapter = ImageAdapter(R.layout.item_momont_image, item.imgs.toMutableList())
        }
    }

    /**
     * 根据图片的不同 设置不同LayoutManager
     */
    private fun initGridLayoutManager(images: List<Any>?, context: Context): GridLayoutManager {
        return if (images != null) {
            // The mapping is: 1 image gives 1 column, 2 or 4 give 2 columns (so 4 forms a 2x2
            // grid), and 3 or any other count gives 3 columns.
            when (images.size) {
                1 -> {
                    GridLayoutManager(context, 1)
                }
                2 -> {
                    GridLayoutManager(context, 2)
                }
                3 -> {
                    GridLayoutManager(context, 3)
                }
                4 -> {
                    GridLayoutManager(context, 2)
                }
                else -> {
                    GridLayoutManager(context, 3)
                }
            }

        } else {
            GridLayoutManager(context, 3)
        }
    }

    /**
     * 每帖子的图片适配器   注意item大小
     */
    inner class ImageAdapter(layoutResId: Int, data: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: String) {
            // The whole list is passed rather than the single item, so every cell in a post gets
            // the same size.
            setImageSize(data, helper.getView<ImageView>(R.id.iv))
            Glide.with(context)
                    .load(BASE_URL_ORIGIN_IMG + item)
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_square_placeholder_large))
                    .into(helper.getView<ImageView>(R.id.iv))

            helper.itemView.setOnClickListener {
                // Opens the viewer at the tapped index and passes the full list of relative image
                // paths.
                context.startActivity<ImageActivity>(ImageActivity.POS to helper.layoutPosition, ImageActivity.URLS to data)
            }
        }

        /**
         * 如果只有1张图片共用一张大图,否则图片尺寸以最少为准
         */
        private fun setImageSize(list: MutableList<String>, imageView: ImageView) {
            val layoutParams = imageView.layoutParams

            // The usable width is the screen width minus the margin on both sides. For example,
            // 1080 - 2*72 = 936 px, which gives cells of 468 px for two columns and 312 px for
            // three.
            val width = ScreenUtil.getScreenWidth(context) - context.resources.getDimension(R.dimen.moment_24_dp_margin).toInt() * 2

            // These branches follow the column counts in initGridLayoutManager. An empty list
            // matches no branch and leaves the layout params unchanged.
            when {
                list.size == 1 -> {
                    layoutParams.apply {
                        this.width = width
                        this.height = width
                    }
                }
                list.size == 2 || list.size == 4 -> layoutParams.apply {
                    this.width = width / 2
                    this.height = width / 2
                }
                list.size == 3 || list.size >= 5 -> layoutParams.apply {
                    this.width = width / 3
                    this.height = width / 3
                }
            }
        }
    }
}
