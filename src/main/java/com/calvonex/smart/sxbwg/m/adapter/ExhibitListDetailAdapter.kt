/*
 * Builds an exhibit row from each RoomExhibit with its title, its attributes and four action
 * labels. The 3D and story labels open WebActivity, the locate label opens LocationActivity with
 * the floor and coordinates, and the detail label opens PlayerActivity with exhibit_id. The 3D and
 * story labels are enabled or disabled, with a matching top icon, depending on whether their URL
 * strings are empty.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.bean.RoomExhibit
import com.calvonex.smart.sxbwg.m.ui.activity.LocationActivity
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity

import org.jetbrains.anko.startActivity

class ExhibitListDetailAdapter(resId: Int, datas: MutableList<RoomExhibit>) : BaseQuickAdapter<RoomExhibit, BaseViewHolder>(resId, datas) {
    var resId: Int = resId

    override fun convert(holder: BaseViewHolder, item: RoomExhibit) {
        val ctx = holder.itemView.context
        holder.setText(R.id.item_exhibition_detail_title, item.title)
        // Line breaks become commas. For example, "Bronze\r\nHan" is shown as "Bronze,Han". A lone
        // "\n" is left unchanged.
        holder.setText(R.id.contentTx, item.attribute.replace("\r\n", ","))
        val locateTx = holder.itemView.findViewById<TextView>(R.id.locateTx)
        val threeDTx = holder.itemView.findViewById<TextView>(R.id.threeDTx)
        val detailTx = holder.itemView.findViewById<TextView>(R.id.detailTx)
        val storyTx = holder.itemView.findViewById<TextView>(R.id.storyTx)
        // Listeners are set again on every bind, so a recycled row always acts on its current
        // item.
        threeDTx.setOnClickListener {
            ctx.startActivity<WebActivity>(
                WebActivity.URL to item.three_d_url,
                WebActivity.TITLE to item.title
            )
        }

        // Passes floor_num, x and y for the exhibit's position on the map.
        locateTx.setOnClickListener{
            //定位
            LocationActivity.open(ctx, item.floor_num, item.x, item.y)

        }

        detailTx.setOnClickListener{
            ctx.startActivity<PlayerActivity>(PlayerActivity.ID to item.exhibit_id)

        }

        // Opens background_story in WebActivity with a fixed title and the BLACKBG flag set to
        // true.
        storyTx.setOnClickListener {
            ctx.startActivity<WebActivity>(
                WebActivity.TITLE to "扩展阅读",
                WebActivity.URL to item.background_story,
                WebActivity.BLACKBG to true)
        }

        // This check runs after setOnClickListener, because setting a listener makes a view
        // clickable. Running it later lets the false case turn the label off again when its URL is
        // empty.
        if (item.three_d_url.isNotEmpty()) {
            checkTextViewClickable(ctx, threeDTx, R.drawable.ic_3d, true)
        } else {
            checkTextViewClickable(ctx, threeDTx, R.drawable.ic_3d_unclickable, false)
        }

        if (item.background_story.isNotEmpty()) {
            checkTextViewClickable(ctx, storyTx, R.drawable.ic_story, true)
        } else {
            checkTextViewClickable(ctx, storyTx, R.drawable.ic_story_unclickable, false)
        }
    }

    /**
     * Sets the icon first and then the clickable state, so each label's look and behaviour change
     * together.
     */
    private fun checkTextViewClickable(ctx: Context, v: TextView,  resId: Int, clickable: Boolean) {
        updateTextViewDrawable(ctx, v,resId)
        v.isClickable = clickable
    }

    private fun updateTextViewDrawable(ctx: Context, v: TextView, resId: Int) {
        val drawable = ctx.resources.getDrawable(resId)
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size. The icon goes in the top slot and any other compound drawables
        // are cleared.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        v.setCompoundDrawables(null, drawable, null, null)
    }
}
