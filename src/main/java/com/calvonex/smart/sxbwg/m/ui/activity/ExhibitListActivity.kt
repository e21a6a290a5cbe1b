/*
 * Shows the exhibits of one room as two linked horizontal galleries: a small indicator strip and a
 * strip of large pages. The list is fetched once on create, using the ID passed in the intent, and
 * both adapters then show it. A user drag on either strip is mirrored onto the other through
 * scaled scrollBy calls. A selection or tap smooth-scrolls the other strip instead, and
 * isCodeMoving pauses the mirroring until a strip goes idle. The touch flags stop the strip being
 * dragged from being pulled back by the other strip's selection callback.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.ExhibitListBigImage
import com.calvonex.smart.sxbwg.m.adapter.ExhibitListIndexAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.RoomExhibit
import com.calvonex.smart.sxbwg.m.extensions.setTextFromHtml
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.manager.GalleryLayoutManager
import com.calvonex.smart.sxbwg.m.utils.ImageTool
import com.calvonex.smart.sxbwg.m.utils.log
import com.calvonex.smart.sxbwg.m.utils.transfrom.ExhibitListIndexScaleTransformer
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_exhibitlist.*

import org.jetbrains.anko.startActivity

/**
 * 展品列表页
 */
class ExhibitListActivity : BaseActivity() {
    /**
     * Set when the indicator strip is touched. While set, the large strip's selection listener
     * only updates the name and does not scroll the indicator. Either strip going idle clears it.
     */
    private var firstIsTouched = false
    /**
     * The same for the large strip: while set, the indicator's selection listener does not scroll
     * the large strip.
     */
    private var secondIsTouched = false
    //判断指示器是否在滚动
    private var viewIsScrolling = -1
    //判断是否代码控制recyleview滑动
    private var isCodeMoving = false
    //保存当前选中的Position
    private var positionRes = 0

    /**
     * Both adapters are built over this one empty list; renderView later gives each adapter its
     * own copy.
     */
    private var exhibits = mutableListOf<RoomExhibit>()

    private val indexAdapter by lazy { ExhibitListIndexAdapter(R.layout.layout_exhibitlist_index_item, exhibits) }
    private val bigAdapter by lazy { ExhibitListBigImage(R.layout.layout_item_exhibitlist_imgbig_p, exhibits) }

    /**
     * Null when the extra is absent; it is shown as the title text.
     */
    private val titleExtra by lazy { intent.getStringExtra(TITLE) }
    /**
     * Read with !! in loadExhibitsByRoom, so starting without this extra throws.
     */
    private val exhibitionId by lazy { intent.getStringExtra(ID) }
    /**
     * Stays empty until a non-empty load succeeds. The selection listener and the voice button
     * read the current exhibit from it.
     */
    var lists: List<RoomExhibit> = ArrayList()

    /**
     * The layout must be set before initView, since the synthetic view references resolve against
     * it. Listeners are wired before the load so they are in place when data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exhibitlist)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        initView()
        loadExhibitsByRoom()
    }


    private fun initView() {
        backBtn.setOnClickListener { finish() }
        titleTx.text = titleExtra

        // Indicator strip, attached with item 0 selected, with items scaled by
        // ExhibitListIndexScaleTransformer.
        val indexLayoutManager = GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL)
        indexLayoutManager.attach(indexRecyclerView, 0)
        indexLayoutManager.setItemTransformer(ExhibitListIndexScaleTransformer())
        indexRecyclerView.adapter = indexAdapter
        // Skipped while the user is dragging the large strip, so the two do not fight. Otherwise
        // the large strip animates to the match, and isCodeMoving stops both mirrors from copying
        // that animation back.
        indexLayoutManager.setOnItemSelectedListener { _, _, position ->
            if (secondIsTouched) {
                return@setOnItemSelectedListener
            }
            recyleViewP.smoothScrollToPosition(position)
            isCodeMoving = true
            log(position, "indexLayoutManager position  isCodeMoving = true")
            positionRes = position
        }
        indexAdapter.setOnItemClickListener { _, _, position ->
            recyleViewP.smoothScrollToPosition(position)
            isCodeMoving = true
            positionRes = position
        }

        //indexRecyclerView滚动监听回调
        val scrollListenerList = mutableListOf<androidx.recyclerview.widget.RecyclerView.OnScrollListener>()
        // Index 0 is the indicator's listener and index 1 the large strip's; each listener finds
        // the other by these indexes.
        scrollListenerList.add(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // An idle indicator ends any programmatic or touch phase, so later drags are
                // mirrored again.
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE) {
                    viewIsScrolling = -1
                    log("indexRecyclerView newState == RecyclerView.SCROLL_STATE_IDLE")
                    isCodeMoving = false
                    log(isCodeMoving, "indexRecyclerView isCodeMoving：")
                    firstIsTouched = false
                    secondIsTouched = false
                }

            }

            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isCodeMoving) return  //代码控制的滚动
                recyleViewP.removeOnScrollListener(scrollListenerList[1])
                // Scales indicator movement up to page movement, e.g. dx 88 becomes 375. The large
                // strip's listener is detached meanwhile so this scroll is not mirrored back.
                recyleViewP.scrollBy((dx.toDouble() * 375 / 88).toInt(), dy)
                recyleViewP.addOnScrollListener(scrollListenerList[1])
            }
        })

        //  recyleViewP监听
        scrollListenerList.add(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE) {
                    log("recyleViewP newState == RecyclerView.SCROLL_STATE_IDLE")
                    isCodeMoving = false
                    log(isCodeMoving, "recyleViewP       isCodeMoving ：")
                    firstIsTouched = false
                    secondIsTouched = false
                }
            }

            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isCodeMoving) return //代码控制的滚动
                // Inverse ratio of the indicator listener, e.g. dx 375 gives 88. Any dx from -4 to
                // 4 truncates to 0, so slow drags leave the indicator behind. The indicator's
                // listener is detached meanwhile, so its mirroring does not move this list again.
                indexRecyclerView.removeOnScrollListener(scrollListenerList[0])
                indexRecyclerView.scrollBy((dx.toDouble() * 88 / 375).toInt(), dy) //比例
                indexRecyclerView.addOnScrollListener(scrollListenerList[0])

            }
        })



        // Both listeners are attached only now, because each one's onScrolled reads the other from
        // the list.
        indexRecyclerView.addOnScrollListener(scrollListenerList[0])
        recyleViewP.addOnScrollListener(scrollListenerList[1])

        // Returning false leaves the event to the RecyclerView. Clearing isCodeMoving lets a drag
        // that starts during an animation be mirrored at once.
        indexRecyclerView.setOnTouchListener { _, _ ->
            //indexRecyclerView touch动作
            firstIsTouched = true
            isCodeMoving = false
            false
        }
        recyleViewP.setOnTouchListener { _, _ ->
            //recyleViewP touch动作
            secondIsTouched = true
            isCodeMoving = false
            false
        }
        // Large strip, attached with its default start position.
        val bigLayoutManager = GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL)
        bigLayoutManager.attach(recyleViewP)
        recyleViewP.adapter = bigAdapter
        // Tapping a large image moves the indicator to the same index.
        bigAdapter.setOnItemClickListener { _, _, position ->
            indexRecyclerView.smoothScrollToPosition(position)
            isCodeMoving = true
            log(isCodeMoving, "bigAdapter setOnItemClickListener isCodeMoving:")
            positionRes = position
        }
        bigLayoutManager.setOnItemSelectedListener { _, _, position ->
            nameTx.setTextFromHtml(lists[position].title)
            if (firstIsTouched) {
                return@setOnItemSelectedListener
            }
            indexRecyclerView.smoothScrollToPosition(position)
            isCodeMoving = true
            log(position, "recyleViewP position  isCodeMoving = true")
            positionRes = position
        }

        //播放语音
        imageView19.setOnClickListener { lists.getOrNull(positionRes)?.let { startActivity<PlayerActivity>(PlayerActivity.ID to it.exhibit_id) } }

    }

    /**
     * 获取展厅展品列表
     */
    private fun loadExhibitsByRoom() {
        // Both callback paths hide this dialog again.
        showLoadingDialog(this)
        val back = object : OnResultCallBack<List<RoomExhibit>>() {
            override fun onSuccess(list: List<RoomExhibit>) {
                hideLoadingDialog()
                // An empty result shows the empty view and leaves both galleries and lists
                // unchanged.
                if (list.isEmpty()) {
                    emptyView.visibility = View.VISIBLE
                } else {
                    // The adapters are filled before lists is set.
                    renderView(list)
                    lists = list
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                // On error the galleries stay empty and the message is shown in a dialog.
                showErrorDialog(this@ExhibitListActivity, errorMsg)
            }
        }


        // The subscriber also receives the activity lifecycle along with the callback.
        HttpManager.loadExhibitsByRoom(HttpSubscriber(back, lifecycle), exhibitionId!!)
    }

    /**
     * 刷新视图
     */
    private fun renderView(list: List<RoomExhibit>) {
        if (list.isEmpty()) {
            return
        }
        // Each adapter gets a separate mutable copy, so neither shares a list with the other or
        // with lists.
        indexAdapter.setNewInstance(list.toMutableList())
        bigAdapter.setNewInstance(list.toMutableList())
        // The first title is set directly, because it starts out selected.
        nameTx.setTextFromHtml(list[0].title)

        // The first exhibit's image is loaded into bigImg with a placeholder, and
        // DiskCacheStrategy.ALL caches both the source and the transformed image.
        Glide.with(this)
            .load(ImageTool.getUrl(list[0].bout_list_img, 1, 2))
            .placeholder(R.drawable.ic_default_exhibition_list_big_img)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(bigImg)
    }

    /**
     * Intent extra keys: TITLE gives the header text and ID gives the room to load.
     */
    companion object {
        val TITLE = "ExhibitListActivity:TITLE"
        val ID = "ExhibitListActivity:ID"
    }

}
