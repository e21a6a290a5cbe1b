/*
 * Renders a sectioned list of current and past entries in one RecyclerView. It mixes entry rows,
 * section headers and separator lines according to the JinJMultiItem type. The init block maps
 * each type to its layout before any bind happens. convert then fills each row from its valid or
 * expire payload and attaches click handlers that open BenifitDetailActivity or WebActivity
 * through Anko's startActivity.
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
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.JinJMultiItem
import com.calvonex.smart.sxbwg.m.ui.activity.BenifitDetailActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import org.jetbrains.anko.startActivity

/**
 * Rows are dispatched by JinJMultiItem item type. type only picks the wording of the two section
 * headers.
 */
class JinJAdapter(list: List<JinJMultiItem>, type: Int) :
    BaseMultiItemQuickAdapter<JinJMultiItem, BaseViewHolder>(list.toMutableList()) {

    /**
     * This field is public and read at bind time, so a new value shows only after the headers are
     * rebound; 0 picks the first wording of each header and any other value picks the second.
     */
    var mType: Int = 0

    init {
        mType = type
        //初始化
        addItemType(JinJMultiItem.VALID_TYPE, R.layout.item_head_class_layout)
        addItemType(JinJMultiItem.EXPIRE_TYPE, R.layout.item_recall_jinj)
        addItemType(JinJMultiItem.VALID_HEAD, R.layout.toplayout_head)
        addItemType(JinJMultiItem.EXPIRE_HEAD, R.layout.toplayout_head)
        // LINE_TYPE has no branch in convert, so those rows show item_line_layout exactly as it
        // was inflated.
        addItemType(JinJMultiItem.LINE_TYPE, R.layout.item_line_layout)

    }

    /**
     * convert runs on every bind, including binds of recycled views, so the click listeners set
     * here are replaced each time and always capture the item now on screen.
     */
    override fun convert(helper: BaseViewHolder, item: JinJMultiItem) {

        when (helper.itemViewType) {

            JinJMultiItem.VALID_TYPE -> {
                //有效数据

                helper.setText(R.id.tv_item_name_head, item.valid?.title)
                // A VALID_TYPE item must carry a non-null valid, or the !! here throws; the image
                // URL is BASE_URL_ORIGIN_IMG followed by default_img, with the placeholder shown
                // while it loads.
                Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.valid!!.default_img)
                    .apply(RequestOptions().placeholder(R.drawable.img_def_zixun))
                    .into(helper.getView<ImageView>(R.id.iv_item_head))
                // The button opens third_url in WebActivity under the entry's title, and third_url
                // must be non-null when the button is tapped.
                helper.getView<Button>(R.id.btn_iitem_report_head).setOnClickListener {
                    val shareUrl = item?.valid?.third_url!!
                    val title = item?.valid?.title.toString()

                    context.startActivity<WebActivity>(
                        WebActivity.URL to shareUrl,
                        WebActivity.TITLE to title
                    )
                }

                helper.apply {
                    itemView.setOnClickListener {
                        if (item.valid != null) {
                            // A row tap opens the detail screen with the entry's url and aid, with
                            // isComment set to true and hidethirdurl set to 1; expired rows send
                            // the same extras.
                            context.startActivity<BenifitDetailActivity>(
                                "url" to "${item.valid?.url}",
                                "aid" to item.valid!!.aid,
                                "isComment" to true,
                                "hidethirdurl" to 1
                            )
                        }

                    }
                }
            }
            JinJMultiItem.EXPIRE_TYPE -> {
                //过期数据
                helper.setText(R.id.tv_recall_jjinj_item, item.expire?.title)
                Glide.with(context).load(BASE_URL_ORIGIN_IMG + item.expire?.default_img)
                    .apply(RequestOptions().placeholder(R.drawable.img_def_zixun))
                    .into(helper.getView<ImageView>(R.id.iv_recall_jinj_item))

                helper.itemView.setOnClickListener {
                    context.startActivity<BenifitDetailActivity>(
                        "url" to "${item.expire?.url}",
                        "aid" to item.expire!!.aid,
                        "isComment" to true,
                        "hidethirdurl" to 1
                    )
                }
            }
            JinJMultiItem.VALID_HEAD -> {
                helper.setText(R.id.tv_title_top, if (mType == 0) "当前课程" else "当下课程")

                // Both header types share toplayout_head, so each branch sets the icon's
                // visibility and image itself instead of relying on whatever state the recycled
                // view last held.
                helper.getView<ImageView>(R.id.iv_top_head).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.iv_top_head)
                    .setImageResource(R.drawable.img_curent_content)
            }
            JinJMultiItem.EXPIRE_HEAD -> {

                helper.setText(R.id.tv_title_top, if (mType == 0) "精彩回顾" else "往期回顾")

                helper.getView<ImageView>(R.id.iv_top_head).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.iv_top_head)
                    .setImageResource(R.drawable.img_recall)


            }

        }
    }

}
