/*
 * Shows a list of JoinUsActivity entries, each as an image loaded from BASE_URL_ORIGIN_IMG plus
 * default_img, with a line of text below it. Tapping a row opens the entry's url in WebActivity
 * under a single title that every row shares, and only the secondary constructor supplies that
 * title.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.JoinUsActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import org.jetbrains.anko.startActivity

class JoinUsActsAdapter(
    @LayoutRes layoutResId: Int,
    data: MutableList<JoinUsActivity>?
) : BaseQuickAdapter<JoinUsActivity, BaseViewHolder>(layoutResId, data) {

    /**
     * title is lateinit and only the secondary constructor sets it; if the primary constructor is
     * used, a row tap reads it before it is initialized and throws.
     */
    private lateinit var title: String

    constructor(
        title: String,
        @LayoutRes layoutResId: Int,
        data: MutableList<JoinUsActivity>?
    ) : this(layoutResId, data) {
        this.title = title
    }

    override fun convert(helper: BaseViewHolder, item: JoinUsActivity) {

        Glide.with(context)
            .load(BASE_URL_ORIGIN_IMG + item.default_img)
            .apply(RequestOptions.placeholderOf(R.drawable.ic_rectangle_placeholder_middle))
            .into(helper.getView<ImageView>(R.id.iv))

        helper.setText(R.id.tv, item.title)

        helper.itemView.setOnClickListener {

            // The screen title is this adapter's title, not item.title.
            context.startActivity<WebActivity>(
                WebActivity.URL to item.url,
                WebActivity.TITLE to title
            )
        }

    }

}
