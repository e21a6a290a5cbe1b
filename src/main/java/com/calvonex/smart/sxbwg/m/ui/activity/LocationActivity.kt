/*
 * Shows a zoomable tiled floor map and places markers on it, either for one exhibition hall or for
 * one map position. Each of the three open overloads puts the floor number, ids and coordinates
 * into the intent extras, and lazy properties read them back. onCreate calls loadMapView, whose
 * success stores the map list and calls initTileView. That builds the HDTileView for the requested
 * floor, then calls loadAllMarker to fetch and place that floor's markers. The loading dialog
 * shown at the start stays up until the marker request finishes or either request fails.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import com.calvonex.frame.tileview.HDTileView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_MAP
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.MapInfo
import com.calvonex.smart.sxbwg.m.bean.MapMarker
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import org.jetbrains.anko.startActivity

class LocationActivity : BaseActivity() {
    companion object {
        private const val KEY_INTENT_FLOOR_NUM = "KEY_INTENT_FLOOR_NUM"
        private const val KEY_INTENT_EXHIBITION_ID = "KEY_INTENT_EXHIBITION_ID"
        private const val KEY_INTENT_EXHIBIT_ID = "KEY_INTENT_EXHIBIT_ID"
        private const val KEY_INTENT_X = "KEY_INTENT_X"
        private const val KEY_INTENT_Y = "KEY_INTENT_Y"

        /**
         * Passes no coordinates, so x and y stay 0 and loadAllMarker places every marker of the
         * given exhibit room.
         */
        fun open(activity: Activity, exhibitionId: Int, floorNum: Int) {
            activity.startActivity<LocationActivity>(
                    KEY_INTENT_EXHIBITION_ID to exhibitionId,
                    KEY_INTENT_FLOOR_NUM to floorNum)
        }

        /**
         * Passes coordinates, so only markers lying exactly at (x, y) are placed, each showing the
         * image of the exhibit matching exhibitId.
         */
        fun open(activity: Activity, exhibitId: Int, floorNum: Int, x: Int, y: Int) {
            activity.startActivity<LocationActivity>(
                    KEY_INTENT_EXHIBIT_ID to exhibitId,
                    KEY_INTENT_FLOOR_NUM to floorNum,
                    KEY_INTENT_X to x,
                    KEY_INTENT_Y to y)
        }

        /**
         * Takes a plain Context and sends only a floor and coordinates; exhibitionId stays -1,
         * which the coordinate branch never reads.
         */
        fun open(context: Context, floorNum: Int, x: Int, y: Int) {
            context.startActivity<LocationActivity>(
                    KEY_INTENT_FLOOR_NUM to floorNum,
                    KEY_INTENT_X to x,
                    KEY_INTENT_Y to y)
        }
    }

    /**
     * Filled once by loadMapView's success; initTileView then searches it by floor_num.
     */
    private val mapInfoList: MutableList<MapInfo> = mutableListOf()
    private lateinit var mapView: HDTileView
    /**
     * Defaults to 2 when no floor is passed.
     */
    private val floorNum by lazy { intent.getIntExtra(KEY_INTENT_FLOOR_NUM, 2) }
    private val exhibitionId by lazy { intent.getIntExtra(KEY_INTENT_EXHIBITION_ID, -1) }
    private val exhibitId by lazy { intent.getIntExtra(KEY_INTENT_EXHIBIT_ID, -1) }
    /**
     * x and y both 0 mean no position was passed, and they select the exhibition branch in
     * loadAllMarker.
     */
    private val x by lazy { intent.getIntExtra(KEY_INTENT_X, 0) }
    private val y by lazy { intent.getIntExtra(KEY_INTENT_Y, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        StatusBarUtil.setTransparentForImageView(this, findViewById<RelativeLayout>(R.id.topContainer))
        loadMapView()
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { finish() }
    }

    private fun loadMapView() {
        showLoadingDialog(this)
        val callBack = object : OnResultCallBack<List<MapInfo>>() {
            // The loading dialog is left up here because initTileView starts the marker request
            // next.
            override fun onSuccess(t: List<MapInfo>) {
                mapInfoList.addAll(t)
                initTileView()
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@LocationActivity, errorMsg)
            }
        }
        HttpManager.loadMapInfo(HttpSubscriber(callBack, lifecycle))
    }

    private fun initTileView() {
        // A floor of 0 has no map, so the error is shown and the activity closes.
        if (floorNum == 0) {
            showErrorDialog(this, "找不到展厅位置")
            finish()
            return
        }
        // Throws NoSuchElementException when no map exists for the requested floor
        mapInfoList.first { it.floor_num == floorNum }.apply {
            mapView = HDTileView(this@LocationActivity)
            // Inside apply, width and height are the matched MapInfo's fields. The tile base URL
            // is the map base plus the floor number, e.g. floor 3 gives BASE_URL_MAP + "3".
            mapView.init(0f, 2f, width, height, BASE_URL_MAP + floorNum, true)
            mapView.setMinimumScaleFullScreen()
            mapView.setdefaultMakerResId(R.drawable.ic_default_marker)
            mapView.addSample(BASE_URL_MAP + floorNum + "/img.png")
            mapView.setMaxMarkerScaleLevel(0.8f)
            mapView.tipView?.visibility = View.INVISIBLE
        }
        // mapView must be built and attached before loadAllMarker runs, because that method's
        // callback places markers on it.
        findViewById<FrameLayout>(R.id.mapContainer).addView(mapView)
        loadAllMarker()
        // Floors other than 2, 3 and 4 leave every floor button unchecked.
        when (floorNum) {
            2 -> findViewById<RadioButton>(R.id.floor2F).isChecked = true
            3 -> findViewById<RadioButton>(R.id.floor3F).isChecked = true
            4 -> findViewById<RadioButton>(R.id.floor4F).isChecked = true
        }
    }

    private fun loadAllMarker() {
        val callBack = object : OnResultCallBack<List<MapMarker>>() {
            override fun onSuccess(t: List<MapMarker>) {
                hideLoadingDialog()
                // When both are zero, every marker whose exhibit_room_id equals exhibitionId is
                // placed. With exhibitionId at its -1 default, only markers with room id -1 would
                // match.
                if (x == 0 && y == 0) {
                    t.filter { it.exhibit_room_id == exhibitionId }.forEach {
                        mapView.placeMarkerWithScale(BASE_URL_ORIGIN_IMG + it.unlooked_poi_img, it.x, it.y, it)
                    }
                } else {
                    // Compares the Int coordinates with the marker's Double position exactly, e.g.
                    // x = 120 matches it.x of 120.0 but not 120.5.
                    t.filter { x.toDouble() == it.x && y.toDouble() == it.y }.forEach {
                        // The image is taken from the exhibit in this marker's list whose id
                        // matches exhibitId. The callers that pass no exhibit id leave it at -1,
                        // and get the marker's own image.
                        val imgStr = it.exhibit_list.find { it.exhibit_id == exhibitId }?.unlooked_poi_img ?: it.unlooked_poi_img
                        mapView.placeMarkerWithScale(BASE_URL_ORIGIN_IMG + imgStr, it.x, it.y, it)
                    }
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@LocationActivity, errorMsg)
            }
        }
        // Markers are requested for the same floorNum that chose the tile map, so they belong to
        // the shown floor.
        HttpManager.loadCurrentMapMarkers(HttpSubscriber(callBack, lifecycle), floorNum)
    }
}
