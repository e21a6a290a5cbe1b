/*
 * Lays out one mixed list from JinJMultiItem entries, choosing each row's layout by its type: rows
 * for valid items and for expired items, a header row for each group, and separator lines. A valid
 * row opens WebActivity from its button and WebReportActivity from the row itself, and an expired
 * row opens WebReportActivity from the row. Activities start through Anko's startActivity, with
 * extras given as key-to-value pairs. The input list is copied into a mutable list for the base
 * adapter.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.JinJMultiItem
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebReportActivity

import org.jetbrains.anko.startActivity

class ExpertAdapter(list: List<JinJMultiItem>)
    : BaseMultiItemQuickAdapter<JinJMultiItem, BaseViewHolder>(list.toMutableList()) {

    init {

        // Each type constant is mapped to the layout the base adapter inflates for that view type;
        // VALID_HEAD and EXPIRE_HEAD share toplayout_head and are told apart in convert.
        addItemType(JinJMultiItem.VALID_TYPE, R.layout.item_head_class_layout)
        addItemType(JinJMultiItem.EXPIRE_TYPE, R.layout.item_recall_jinj)
        addItemType(JinJMultiItem.VALID_HEAD, R.layout.toplayout_head)
        addItemType(JinJMultiItem.EXPIRE_HEAD, R.layout.toplayout_head)
        addItemType(JinJMultiItem.EXPIRE_HEAD, R.layout.toplayout_head)
        addItemType(JinJMultiItem.LINE_TYPE, R.layout.item_line_layout)
    }

    override fun convert(helper: BaseViewHolder, item: JinJMultiItem) {

        // Branches on the holder's view type, which the base adapter takes from the item's type;
        // LINE_TYPE has no branch, so its row stays as inflated.
        when (helper.itemViewType) {

            JinJMultiItem.VALID_TYPE -> {
                helper.setText(R.id.tv_item_name_head, item.valid?.title)
                Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.valid?.default_img)
                        .apply(RequestOptions().placeholder(R.drawable.img_def_zixun))
                        .into(helper.getView<ImageView>(R.id.iv_item_head))
                // Opens third_url in WebActivity with the item's title; the !! throws on tap if
                // valid or third_url is null.
                helper.getView<Button>(R.id.btn_iitem_report_head).setOnClickListener{
                    val pairs = arrayOf(
                            WebActivity.URL to item.valid?.third_url!!,
                            WebActivity.TITLE to item.valid?.title.toString()
                    )
                    context.startActivity<WebActivity>(*pairs)
                }
                helper.itemView.setOnClickListener {
                    // The report page address is BASE_URL_H5 plus the item's url, and TITLE_TYPE 0
                    // and IS_HIDE 1 are passed as fixed extras.
                    if (item.valid != null) {
                        val pairs = arrayOf(
                                WebReportActivity.URL to BASE_URL_H5 + item.valid?.url,
                                WebReportActivity.AID to item.valid!!.aid,
                                WebReportActivity.TITLE_TYPE to 0,
                                WebReportActivity.IS_HIDE to 1
                        )
                        context.startActivity<WebReportActivity>(*pairs)
                    }
                }
            }
            JinJMultiItem.EXPIRE_TYPE -> {

                helper.setText(R.id.tv_recall_jjinj_item, item.expire?.title)
                // The !! throws during binding if expire or its default_img is null.
                Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.expire?.default_img!!)
                        .apply(RequestOptions().placeholder(R.drawable.img_def_zixun))
                        .into(helper.getView<ImageView>(R.id.iv_recall_jinj_item))
                helper.itemView.setOnClickListener {

                    // This branch has no null check, so aid!! throws on tap if expire or aid is
                    // null.
                    val pairs = arrayOf(
                            WebReportActivity.URL to BASE_URL_H5 + item.expire?.url,
                            WebReportActivity.AID to item.expire?.aid!!,
                            WebReportActivity.TITLE_TYPE to 0,
                            WebReportActivity.IS_HIDE to 1
                    )
                    context.startActivity<WebReportActivity>(*pairs)
                }
            }
            JinJMultiItem.VALID_HEAD -> {
                // Both header branches set a fixed title string, make the icon visible and swap
                // its drawable, so the shared layout looks different for each group.
                helper.setText(R.id.tv_title_top, "\u5F53\u524D\u8BFE\u7A0B")
                helper.getView<ImageView>(R.id.iv_top_head).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.iv_top_head).setImageResource(R.drawable.img_curent_content)
            }
            JinJMultiItem.EXPIRE_HEAD -> {
                helper.setText(R.id.tv_title_top, "\u7CBE\u5F69\u56DE\u987E")
                helper.getView<ImageView>(R.id.iv_top_head).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.iv_top_head).setImageResource(R.drawable.img_recall)
            }
        }

    }

}
