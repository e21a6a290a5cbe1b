/*
 * Shows a three-page swipeable guide in which each page animates an exhibit image, a route board
 * and a time/exhibit-count panel into view. Swipes on the root layout and calls to changePage move
 * through pages 1 to 3 in a wrap-around cycle. changePage fades the outgoing page with
 * slowHidePage, reveals the incoming one through changeVisible, replays its entry motion with
 * doAnimation and records it in currentPage. Once the activity is created, two network requests
 * fill in the panorama entry point and each page's exhibit count and visit time. Every view access
 * goes through requireView(), so these methods must run while the fragment's view exists.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.URL_3D
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.base.isFirstStart
import com.calvonex.smart.sxbwg.m.bean.RecommendRouteTitle
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.utils.log
import com.calvonex.smart.sxbwg.m.view.SpecialTextView

import org.jetbrains.anko.startActivity

class ExhibitGuideFragment : BaseFragment() {
    /**
     * 1-based number of the page on screen, from 1 to 3. It starts at 1 to match the page shown in
     * onViewCreated, and changePage reads it before overwriting it.
     */
    private var currentPage = 1
    /**
     * Filled only by loadRouteList's success callback. When exactly three entries arrive, entries
     * 0 to 2 supply the texts for pages 1 to 3.
     */
    private val roadInfoList = mutableListOf<RecommendRouteTitle>()
    /**
     * X position in pixels of the last ACTION_DOWN on the root layout. ACTION_UP compares against
     * it to measure the swipe.
     */
    private var startX = 0f

    companion object {
        /**
         * Attaches an empty arguments Bundle; nothing in the shown code reads arguments back.
         */
        fun newInstance(): ExhibitGuideFragment {
            return ExhibitGuideFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log("ExhibitGuideFragment onViewCreated", "")
        // Only this true call has an effect. The two false calls return at once inside
        // changeVisible, so pages 2 and 3 keep the visibility the layout gives them.
        changeVisible(1, true)
        changeVisible(2, false)
        changeVisible(3, false)
        // When isFirstStart is true, page 1's entry animation is not played here. Otherwise
        // changePage(1) runs with currentPage already 1, so it skips the fade-out and only replays
        // page 1.
        if (!isFirstStart) {
            changePage(1)
        }
        requireView().findViewById<ImageView>(R.id.ivGuideLook).setOnClickListener {
            // Converts the 1-based page to a 0-based index, so page 3 opens RouteFragment.init(2).
            RouteFragment.init(currentPage - 1).show(childFragmentManager)
        }
        //左右滑动超过100像素切换页面
        requireView().findViewById<ConstraintLayout>(R.id.rootFragmentGuide).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> startX = event.x
                MotionEvent.ACTION_UP -> {
                    // A leftward move of more than 100 px goes to the next page. For example, down
                    // at 500 and up at 350 gives -150. A move of exactly 100 px or less in either
                    // direction does nothing.
                    if (event.x - startX < -100) {
                        changePage(nextPageNum(currentPage))
                    }
                    // A rightward move of more than 100 px goes back one page, wrapping from 1 to
                    // 3 through lastPageNum.
                    if (event.x - startX > 100) {
                        changePage(lastPageNum(currentPage))
                    }
                }
            }
            // Returning true for every event, ACTION_DOWN included, keeps the later ACTION_UP
            // coming to this listener. It also consumes the event, so the root layout's own
            // onTouchEvent is not called.
            true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both requests start after onViewCreated has run, so their callbacks look up views that
        // already exist.
        load3DUrl()
        loadRouteList()
    }

    //页面滑动 淡入淡出
    private fun doAnimation(id: Int) {
        // The id picks a page, and an id outside 1 to 3 starts nothing. Each branch starts three
        // animations: on the exhibit image, the road board and the time/count panel.
        when (id) {
            1 -> {
                // The set composes a one-shot entry slide with an endless bob, and the two
                // translations add. At the start the image sits 600 px left and 90 px below its
                // place (100 from the slide, -10 from the bob). It then swings between 10 px above
                // and 10 px below its layout position.
                val set = AnimationSet(true)
                val translateAlphaAnimation1 = TranslateAnimation(-600f, 0f, 100f, 0f).apply {
                    duration = 1000
                    interpolator = AccelerateDecelerateInterpolator()
                    fillAfter = true
                }
                // Moves from -10 to +10 px vertically over 1 s, then back, and never stops by
                // itself. It ends only when startAnimation or clearAnimation on this view replaces
                // or removes it.
                val translateAlphaAnimation = TranslateAnimation(0f, 0f, -10f, 10f).apply {
                    duration = 1000
                    repeatMode = Animation.REVERSE
                    repeatCount = Animation.INFINITE
                }
                //平移动画
                set.addAnimation(translateAlphaAnimation1)
                set.addAnimation(translateAlphaAnimation)
                requireView().findViewById<ImageView>(R.id.ivGuideExhibit1).startAnimation(set)

                //路板出现动画
                val roadAnimation = TranslateAnimation(-800f, 0f, 0f, 0f).apply {
                    duration = 1000
                    interpolator = AccelerateDecelerateInterpolator()
                    fillAfter = true
                }
                // The board enters from 800 px to the left while the panel below enters from 800
                // px to the right. fillAfter keeps both at their end positions.
                requireView().findViewById<ImageView>(R.id.ivGuideRoad1).startAnimation(roadAnimation)
                //文字出现动画
                val vvAnimation = TranslateAnimation(800f, 0f, 0f, 0f).apply {
                    duration = 1000
                    interpolator = AccelerateDecelerateInterpolator()
                    fillAfter = true
                }
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum1).startAnimation(vvAnimation)
            }
            2 -> {
                val set = AnimationSet(true)

                // Page 2's image rises from 800 px below and stops at +10 rather than 0. Combined
                // with the -10..+10 bob, it swings between 0 and 20 px below its layout position.
                val translateAlphaAnimation1 = TranslateAnimation(0f, 0f, 800f, 10f).apply {
                    duration = 1000
                    interpolator = AccelerateDecelerateInterpolator()
                    fillAfter = true
                }
                val translateAlphaAnimation = TranslateAnimation(0f, 0f, -10f, 10f).apply {
                    duration = 1000
                    repeatMode = Animation.REVERSE
                    repeatCount = Animation.INFINITE
                }
                set.addAnimation(translateAlphaAnimation1)
                set.addAnimation(translateAlphaAnimation)
                requireView().findViewById<ImageView>(R.id.ivGuideExhibit2).startAnimation(set)


                // On page 2 the board and the panel fade in from alpha 0 instead of sliding.
                val roadAnimation = AlphaAnimation(0f, 1f).apply {
                    duration = 1000
                    interpolator = AccelerateDecelerateInterpolator()
                    fillAfter = true
                }
                requireView().findViewById<ImageView>(R.id.ivGuideRoad2).startAnimation(roadAnimation)


                val vvAnimation = AlphaAnimation(0f, 1f).apply {
                    duration = 1000
                    interpolator = AccelerateDecelerateInterpolator()
                    fillAfter = true
                }
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum2).startAnimation(vvAnimation)
            }
            3 -> {
                val set = AnimationSet(true)
                // Page 3 repeats page 1's motions with the same offsets, on its own views.
                val translateAlphaAnimation1 = TranslateAnimation(-600f, 0f, 100f, 0f).apply {
                    duration = 1000
                    interpolator = AccelerateDecelerateInterpolator()
                    fillAfter = true
                }
                val translateAlphaAnimation = TranslateAnimation(0f, 0f, -10f, 10f).apply {
                    duration = 1000
                    repeatMode = Animation.REVERSE
                    repeatCount = Animation.INFINITE
                }
                set.addAnimation(translateAlphaAnimation1)
                set.addAnimation(translateAlphaAnimation)

                requireView().findViewById<ImageView>(R.id.ivGuideExhibit3).startAnimation(set)

                val roadAnimation = TranslateAnimation(-800f, 0f, 0f, 0f).apply {
                    duration = 1000
                    interpolator = AccelerateDecelerateInterpolator()
                    fillAfter = true
                }
                requireView().findViewById<ImageView>(R.id.ivGuideRoad3).startAnimation(roadAnimation)

                val vvAnimation = TranslateAnimation(800f, 0f, 0f, 0f).apply {
                    duration = 1000
                    interpolator = AccelerateDecelerateInterpolator()
                    fillAfter = true
                }
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum3).startAnimation(vvAnimation)
            }
        }
    }

    //切换页面
    fun changePage(id: Int) {
        // The outgoing page fades only when the page actually changes. Calling with the current id
        // just replays that page's entry animation.
        if (currentPage != id) {
            // Must run before currentPage is overwritten below, because it needs the old page
            // number.
            slowHidePage(currentPage)
        }
        // An id outside 1 to 3 matches no branch, so currentPage and the indicator stay as they
        // were.
        when (id) {
            1 -> {
                // This true call clears any held fade on the incoming views before its animation
                // starts. The outgoing page's views are not set GONE: they stay VISIBLE but are
                // held at alpha 0 by slowHidePage's fillAfter.
                changeVisible(1, true)
                changeVisible(2, false)
                changeVisible(3, false)

                doAnimation(1)

                currentPage = 1

                // shortLine1 to shortLine3 act as a page indicator, and each branch leaves exactly
                // one of them VISIBLE.
                requireView().findViewById<View>(R.id.shortLine1).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.shortLine2).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.shortLine3).visibility = View.INVISIBLE
                // Pages 1 and 3 share bg_guide, and page 2 uses bg_guide2.
                requireView().findViewById<ConstraintLayout>(R.id.rootFragmentGuide).setBackgroundResource(R.mipmap.bg_guide)
            }
            2 -> {
                changeVisible(1, false)
                changeVisible(2, true)
                changeVisible(3, false)
                doAnimation(2)
                currentPage = 2
                requireView().findViewById<View>(R.id.shortLine1).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.shortLine2).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.shortLine3).visibility = View.INVISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.rootFragmentGuide).setBackgroundResource(R.mipmap.bg_guide2)
            }
            3 -> {
                changeVisible(1, false)
                changeVisible(2, false)
                changeVisible(3, true)
                doAnimation(3)
                currentPage = 3
                requireView().findViewById<View>(R.id.shortLine1).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.shortLine2).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.shortLine3).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.rootFragmentGuide).setBackgroundResource(R.mipmap.bg_guide)
            }
        }
    }

    //切换页面控件显示
    private fun changeVisible(id: Int, visible: Boolean) {
        // With visible false the method returns at once, so it neither clears animations nor
        // changes visibility.
        if (!visible) return
        log(id, "id")
        log(visible, "visible")
        when (id) {
            1 -> {
                // clearAnimation comes first so that a held fade-out or a running bob is removed
                // before the views are shown again.
                requireView().findViewById<ImageView>(R.id.ivGuideExhibit1).clearAnimation()
                requireView().findViewById<ImageView>(R.id.ivGuideRoad1).clearAnimation()
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum1).clearAnimation()
                requireView().findViewById<ImageView>(R.id.ivGuideExhibit1).visibility = if (visible) View.VISIBLE else View.GONE
                requireView().findViewById<ImageView>(R.id.ivGuideRoad1).visibility = if (visible) View.VISIBLE else View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum1).visibility = if (visible) View.VISIBLE else View.GONE

            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.ivGuideExhibit2).clearAnimation()
                requireView().findViewById<ImageView>(R.id.ivGuideRoad2).clearAnimation()
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum2).clearAnimation()
                requireView().findViewById<ImageView>(R.id.ivGuideExhibit2).visibility = if (visible) View.VISIBLE else View.GONE
                requireView().findViewById<ImageView>(R.id.ivGuideRoad2).visibility = if (visible) View.VISIBLE else View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum2).visibility = if (visible) View.VISIBLE else View.GONE

            }
            3 -> {
                requireView().findViewById<ImageView>(R.id.ivGuideExhibit3).clearAnimation()
                requireView().findViewById<ImageView>(R.id.ivGuideRoad3).clearAnimation()
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum3).clearAnimation()
                requireView().findViewById<ImageView>(R.id.ivGuideExhibit3).visibility = if (visible) View.VISIBLE else View.GONE
                requireView().findViewById<ImageView>(R.id.ivGuideRoad3).visibility = if (visible) View.VISIBLE else View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum3).visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    private fun lastPageNum(id: Int): Int {
        // Wraps backwards: 1 becomes 3, 2 becomes 1, and 3 becomes 2.
        return if (id == 1) 3 else id - 1
    }

    private fun nextPageNum(id: Int): Int {
        // Wraps forwards: 3 becomes 1, and any other value just gains one.
        return if (id == 3) 1 else id + 1
    }

    private fun slowHidePage(id: Int) {
        // One AlphaAnimation instance is started on all three views of the page, so they fade
        // together over 1 s. fillAfter holds them at alpha 0. Starting it replaces each view's
        // running entry and bob animations.
        val animation = AlphaAnimation(1F, 0F).apply {
            duration = 1000
            interpolator = AccelerateDecelerateInterpolator()
            fillAfter = true
        }
        when (id) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.ivGuideExhibit1).startAnimation(animation)
                requireView().findViewById<ImageView>(R.id.ivGuideRoad1).startAnimation(animation)
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum1).startAnimation(animation)
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.ivGuideExhibit2).startAnimation(animation)
                requireView().findViewById<ImageView>(R.id.ivGuideRoad2).startAnimation(animation)
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum2).startAnimation(animation)
            }
            3 -> {
                requireView().findViewById<ImageView>(R.id.ivGuideExhibit3).startAnimation(animation)
                requireView().findViewById<ImageView>(R.id.ivGuideRoad3).startAnimation(animation)
                requireView().findViewById<ConstraintLayout>(R.id.clTimeAndExhibitNum3).startAnimation(animation)
            }
        }
    }

    private fun load3DUrl() {
        HttpManager.load3DUrl(HttpSubscriber(object : OnResultCallBack<String>() {
            override fun onSuccess(t: String) {
                // The reply is stored in the shared URL_3D before it is tested, so a reply that
                // fails the test still overwrites the earlier value.
                URL_3D = t
                // Only a non-blank string beginning with "http" (which also matches "https")
                // enables the panorama icon and label. Anything else hides both and greys the
                // icon.
                if (URL_3D.isNotBlank() && URL_3D.startsWith("http")) {
                    requireView().findViewById<ImageView>(R.id.iv2VR).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv2VR).isClickable = true
                    requireView().findViewById<ImageView>(R.id.iv2VR).setImageResource(R.mipmap.ic_360)
                    // Both click handlers read URL_3D when tapped, so they open whatever value it
                    // holds at that moment.
                    requireView().findViewById<ImageView>(R.id.iv2VR).setOnClickListener {
                        activity?.startActivity<WebActivity>(WebActivity.URL to URL_3D, WebActivity.TITLE to "全景")
                    }
                    requireView().findViewById<SpecialTextView>(R.id.tv2VR).setOnClickListener {
                        activity?.startActivity<WebActivity>(WebActivity.URL to URL_3D, WebActivity.TITLE to "全景")
                    }
                    requireView().findViewById<SpecialTextView>(R.id.tv2VR).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.iv2VR).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv2VR).setImageResource(R.mipmap.ic_360_grey)
                    requireView().findViewById<ImageView>(R.id.iv2VR).isClickable = false
                    requireView().findViewById<SpecialTextView>(R.id.tv2VR).visibility = View.GONE
                }
            }

            // On error nothing is changed, so iv2VR and tv2VR keep the state the layout gives
            // them.
            override fun onError(code: Int, errorMsg: String) {

            }
        }, lifecycle))
    }

    private fun loadRouteList() {
        HttpManager.loadRecommendRouteTitle(HttpSubscriber(object : OnResultCallBack<List<RecommendRouteTitle>>() {
            override fun onSuccess(t: List<RecommendRouteTitle>) {
                // A reload (the view made again) replaces the earlier results.
                roadInfoList.clear()
                roadInfoList.addAll(t)
                // Counts and times are written only when exactly three routes arrive, with item i
                // going to page i+1. Any other size leaves the layout's texts untouched, though
                // the list still keeps the items.
                if (roadInfoList.size == 3) {
                    requireView().findViewById<SpecialTextView>(R.id.tvGuideExhibitNum1).text = roadInfoList[0].exhibit_count.toString()
                    requireView().findViewById<SpecialTextView>(R.id.tvGuideExhibitNum2).text = roadInfoList[1].exhibit_count.toString()
                    requireView().findViewById<SpecialTextView>(R.id.tvGuideExhibitNum3).text = roadInfoList[2].exhibit_count.toString()
                    requireView().findViewById<SpecialTextView>(R.id.tvGuideTime1).text = roadInfoList[0].visit_time
                    requireView().findViewById<SpecialTextView>(R.id.tvGuideTime2).text = roadInfoList[1].visit_time
                    requireView().findViewById<SpecialTextView>(R.id.tvGuideTime3).text = roadInfoList[2].visit_time
                }
            }

            // Errors are ignored, so both the texts and roadInfoList keep their previous contents.
            override fun onError(code: Int, errorMsg: String) {}
        }, lifecycle))
    }
}
