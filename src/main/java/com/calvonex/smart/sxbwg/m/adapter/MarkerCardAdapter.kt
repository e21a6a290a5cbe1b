/*
 * Binds exhibit cards, each with an HTML title, a circle image and a play button that drives the
 * shared PlayerX audio player. selectPosition remembers the last tapped row, and currentplayTime
 * holds the last reported playback time. convert shows play state and time only on the selected
 * row, and only while PlayerX holds that row's track. The adapter does not listen to PlayerX
 * itself, so callers must call updatePlayStatus and updatePlayTime on player events to refresh the
 * rows.
 */
package com.calvonex.smart.sxbwg.m.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvonex.frame.player.library.PlayerX
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.bean.ExhibitList
import com.calvonex.smart.sxbwg.m.extensions.setTextFromHtml

class MarkerCardAdapter(resId: Int) : BaseQuickAdapter<ExhibitList, BaseViewHolder>(resId) {
    var resId: Int = 0
    private var currentplayTime = "00:00"

    init {
        this.resId = resId
    }
    var selectPosition = -1
    override fun convert(holder: BaseViewHolder, item: ExhibitList) {
        holder.getView<TextView>(R.id.tv_circle_item).setTextFromHtml(item.title)
        val circle_img = holder.itemView.findViewById<ImageView>(R.id.img)
        val playBtn = holder.itemView.findViewById<ImageView>(R.id.imgPlayBtn_map)
        val playTv = holder.itemView.findViewById<TextView>(R.id.playDuration)
        // The time is reset first so a recycled card never keeps another card's time; a paused
        // selected card also stays at 00:00.
        playTv.text="00:00"
        Glide.with(circle_img.context).load(BASE_URL_ORIGIN_IMG + item.circle_list_limg)
            .placeholder(R.drawable.ic_default_circle).diskCacheStrategy(
                DiskCacheStrategy.ALL
            ).into(circle_img)

        playBtn.setOnClickListener {

            selectPosition = holder.layoutPosition

            // If this is the same track and it has not finished, a tap toggles between pause and
            // play; in any other case the tap loads this item's audio, which also restarts a
            // finished track.
            if (PlayerX.getInstance(context).getCurrentTrackId() == item.exhibit_id && !PlayerX.getInstance(
                    context
                ).isComplete()
            ) {

                if (PlayerX.getInstance(context).isPlaying()) {

                    PlayerX.getInstance(context).pause()

                } else {

                    PlayerX.getInstance(context).play()
                }

            } else {

                PlayerX.getInstance(context).setDataSource(
                    item.exhibit_id, item.audio, true
                )
            }
        }
        //判断当前播放的是否是item内的，获取对应状态和时间 设置到item内
        if (holder.layoutPosition == selectPosition && PlayerX.getInstance(context).getCurrentTrackId() == item.exhibit_id) {

            // For example, after tapping row 2 and calling updatePlayTime("01:15"), row 2 shows
            // 01:15 with the pause icon, while every other row shows 00:00 with the play icon.
            if (PlayerX.getInstance(context).isPlaying()) {

                playTv.setText(currentplayTime)

                playBtn.setImageResource(R.drawable.ic_map_pause)
            } else {

                playBtn.setImageResource(R.drawable.ic_map_play)
            }
        } else {

            playTv.setText("00:00")
            playBtn.setImageResource(R.drawable.ic_map_play)
        }
    }



   fun updatePlayStatus(){

       notifyDataSetChanged()

   }

    fun updatePlayTime(playTime:String){

        currentplayTime=playTime

        notifyDataSetChanged()
    }
}
