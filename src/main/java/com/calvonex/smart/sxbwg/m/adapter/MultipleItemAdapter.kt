/*
 * Renders a chat-style list where each MultipleItem's itemType picks one of the layouts registered
 * in init: a left text bubble, a right text bubble with an avatar, or a nested list of exhibits or
 * of questions. For list rows, convert builds a new inner adapter on every bind and installs it on
 * the nested RecyclerView. Exhibit taps open PlayerActivity. Question taps pass the title to the
 * listener given to setOnQuestionClickListener, which must be set before any question row is
 * tapped.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.TalkActivity
import com.calvonex.smart.sxbwg.m.utils.log
import org.jetbrains.anko.internals.AnkoInternals

class MultipleItemAdapter(activity: TalkActivity, data: List<MultipleItem>) : BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder>(data) {

    /**
     * Every use goes through ?.let, so the avatar load and the exhibit launch are skipped while
     * this is null.
     */
    private var mActivity: TalkActivity? = activity

    /**
     * A type must be registered here before rows of it can render; QUESTION_LIST reuses the
     * exhibit-list layout, so both list branches find tvText and rvExhibitList.
     */
    init {
        addItemType(MultipleItem.TEXT_LEFT, R.layout.item_talk_text_left)
        addItemType(MultipleItem.TEXT_RIGHT, R.layout.item_talk_text_right)
        addItemType(MultipleItem.EXHIBIT_LIST, R.layout.item_talk_exhibitlist)
        addItemType(MultipleItem.QUESTION_LIST, R.layout.item_talk_exhibitlist)
    }

    override fun convert(holder: BaseViewHolder, item: MultipleItem) {
        log(item.itemType, "itemType:")
        when (item.itemType) {
            MultipleItem.TEXT_LEFT -> {
                holder.setText(R.id.tvTextLeft, item.text)
            }

            MultipleItem.TEXT_RIGHT -> {
                holder.setText(R.id.tvTextRight, item.text)
                // The avatar is circle-cropped, with a placeholder shown until the image loads.
                mActivity?.let {
                    Glide.with(it)
                            .load(item.avatarUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .apply(RequestOptions.placeholderOf(R.drawable.ic_avatar_placeholder))
                            .into(holder.getView<ImageView>(R.id.ivAvatar))
                }
            }

            MultipleItem.EXHIBIT_LIST -> {
                holder.setText(R.id.tvText, item.text)
                // EXHIBIT_LIST items must carry a non-null exhibitList or the !! throws; building
                // the adapter per bind makes a recycled holder show the current item's list.
                val adapter = TalkExhibitListAdapter(item.exhibitList!!)
                adapter.setOnItemClickListener { adapter, view, position ->
                    mActivity?.let {
                        // The tapped entry's type_id, as a string, is the player ID extra.
                        AnkoInternals.internalStartActivity(it, PlayerActivity::class.java, arrayOf(PlayerActivity.ID to item.exhibitList!![position].type_id.toString()))
                    }
                }
                val recyclerView = holder.getView<RecyclerView>(R.id.rvExhibitList)
                recyclerView.layoutManager = LinearLayoutManager(mActivity)
                recyclerView.adapter = adapter
            }

            MultipleItem.QUESTION_LIST -> {
                holder.setText(R.id.tvText, item.text)
                // QUESTION_LIST items must carry a non-null questionList; a tap on the third row
                // passes questionList[2].title to the listener.
                val adapter = TalkQuestionListAdapter(item.questionList!!)
                adapter.setOnItemClickListener { adapter, view, position ->
                    onQuestionClickListener.onclick(item.questionList!![position].title)
                }
                val recyclerView = holder.getView<RecyclerView>(R.id.rvExhibitList)
                recyclerView.layoutManager = LinearLayoutManager(mActivity)
                recyclerView.adapter = adapter
            }
        }
    }

    /**
     * Being lateinit, a question tap made before setOnQuestionClickListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onQuestionClickListener: OnQuestionClickListener

    fun setOnQuestionClickListener(listener: OnQuestionClickListener) {
        onQuestionClickListener = listener
    }
}
