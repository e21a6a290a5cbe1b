/*
 * Renders search results in one of two row styles chosen by searchType, and opens a detail screen
 * when a row is tapped. setNewData stores the type before handing the list to setNewInstance, so
 * rows bound from that list use the matching style. A click branches on item.type. EXHIBIT opens
 * PlayerActivity, WENCHUANG opens WenCDetailActivity, ZIXUN opens WebActivity with a built URL,
 * and any other type does nothing.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_API
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.SearchBean
import com.calvonex.smart.sxbwg.m.extensions.setTextFromHtml
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WenCDetailActivity
import org.jetbrains.anko.internals.AnkoInternals

class SearchAdapter(var resId: Int) : BaseQuickAdapter<SearchBean, BaseViewHolder>(resId) {

    /**
     * These values are compared with item.type in the click handler.
     */
    companion object{
        val EXHIBIT = "EXHIBIT"
        val WENCHUANG = "WENCHUANG"
        val ZIXUN = "ZIXUN"
    }

    /**
     * Defaults to 4, so rows use the img/title style until setNewData passes 3.
     */
    var searchType = 4
    override fun convert(holder: BaseViewHolder, item: SearchBean) {
        with(holder.itemView){
            var img = findViewById<ImageView>(R.id.img)
            var img1 = findViewById<ImageView>(R.id.img1)
            var title = findViewById<TextView>(R.id.title)
            var title1 = findViewById<TextView>(R.id.title1)
            // Type 3 shows img1 and title1 and hides img. Every other value uses img and title.
            if (searchType == 3){
                img.visibility = View.GONE
                img1.visibility = View.VISIBLE
                // A null title becomes the text "null" through the string template.
                title1.setTextFromHtml("${item.title}")

                // Clearing the unused title stops a recycled row from keeping text from the other
                // style.
                title.text=""
                Glide.with(this.context).load(BASE_URL_ORIGIN_IMG + item.list_img)
                    .placeholder(R.drawable.ic_default_exhibition_route)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img1)
            }else{
                img.visibility = View.VISIBLE
                img1.visibility = View.GONE
                title.setTextFromHtml("${item.title}")
                title1.text=""
                Glide.with(this.context).load(BASE_URL_ORIGIN_IMG + item.list_img)
                    .placeholder(R.drawable.ic_default_exhibition_route)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img)
            }
            // The listener is set on the whole row and replaced on each bind.
            this.setOnClickListener {
                //展品 跳转至展品详情
                if (item.type == EXHIBIT){
                    AnkoInternals.internalStartActivity(
                        context,
                        PlayerActivity::class.java,
                        arrayOf(PlayerActivity.ID to "${item.type_id}")
                    )
                }
                //文创跳至 文创详情
                else if (item.type == WENCHUANG){
                    AnkoInternals.internalStartActivity(context, WenCDetailActivity::class.java, arrayOf(
                        WenCDetailActivity.ID to "${item.type_id}"))
                }
                //资讯跳转至资讯界面
                else if (item.type == ZIXUN){
                    // With type_id 15 the URL is BASE_URL_API followed by "info_detail?p=a&id=15".
                    val url = BASE_URL_API+"info_detail?p=a&id="+item.type_id
                    // This local title shadows the TextView. Every "red" substring in the item's
                    // title becomes "white" before it is sent as the page title.
                    val title ="${item.title.toString().replace("red","white")}"
                    AnkoInternals.internalStartActivity(context, WebActivity::class.java,
                        arrayOf(WebActivity.URL to url, WebActivity.TITLE to title)
                    )
                }
            }
        }
    }

    /**
     * Sets the type first so the rows bound after setNewInstance read the new style.
     */
    fun setNewData(data: List<SearchBean>,type:Int) {
        searchType = type
        setNewInstance(data.toMutableList())
    }
}
