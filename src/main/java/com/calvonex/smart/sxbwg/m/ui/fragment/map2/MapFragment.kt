/*
 * Shows a tile map for floors 2, 3 and 4 with exhibit markers, a recommended route, facility
 * icons, a carousel of exhibit cards and a moving marker for the device's own position. A
 * presenter loads floor data and reports back through the MapContract.View overrides at the top.
 * toggleFloor rebuilds the HDTileView every time currentFloor changes. Pushed position points are
 * queued in mLocationList and replayed by doAnim; a one-second interval restarts the replay and
 * each finished segment starts the next. Beacon scans are uploaded to the position service and the
 * push socket, and recognised beacon numbers reach the presenter through onHandleNum. Sensors,
 * listeners and services are started in onSupportVisible and released in onSupportInvisible.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment.map2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.ComposePathEffect
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.exoplayer2.PlaybackException
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.calvonex.frame.player.library.PlayerX
import com.calvonex.frame.player.library.listener.OnPlayerStateChangeListener
import com.calvonex.frame.player.library.listener.PlayerStateObserver
import com.calvonex.frame.player.library.utils.ControllerUtil
import com.calvonex.frame.tileview.HDTileView
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.MarkerCardAdapter
import com.calvonex.smart.sxbwg.m.base.BASE_URL_MAP
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.base.HOST
import com.calvonex.smart.sxbwg.m.base.PORT_LOCATION
import com.calvonex.smart.sxbwg.m.base.PORT_POSITION
import com.calvonex.smart.sxbwg.m.base.deviceNum
import com.calvonex.smart.sxbwg.m.base.isFirstLocated
import com.calvonex.smart.sxbwg.m.base.lastNum
import com.calvonex.smart.sxbwg.m.bean.CLBean
import com.calvonex.smart.sxbwg.m.bean.ExhibitList
import com.calvonex.smart.sxbwg.m.bean.MapFacility
import com.calvonex.smart.sxbwg.m.bean.MapInfo
import com.calvonex.smart.sxbwg.m.bean.MapMarker
import com.calvonex.smart.sxbwg.m.bean.RouteInfo
import com.calvonex.smart.sxbwg.m.extensions.slideEnter
import com.calvonex.smart.sxbwg.m.extensions.slideExit
import com.calvonex.smart.sxbwg.m.push.PushManager
import com.calvonex.smart.sxbwg.m.push.common.LocationBeaconBean
import com.calvonex.smart.sxbwg.m.push.common.LocationPushContent
import com.calvonex.smart.sxbwg.m.push.common.LocationSendBean
import com.calvonex.smart.sxbwg.m.push.common.PushCallback
import com.calvonex.smart.sxbwg.m.push.common.PushConfig
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.activity.MomentActivity
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SearchActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.FirstLocatedDialogFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.RouteFragment
import com.calvonex.smart.sxbwg.m.ui.manager.GalleryLayoutManager
import com.calvonex.smart.sxbwg.m.utils.log
import com.calvonex.smart.sxbwg.m.widgets.BottomDialog
import com.qozix.tileview.widgets.ZoomPanLayout
import hyz.work.position.PositionSocketService
import hyz.work.position.bean.PositionBeaconBean
import hyz.work.position.bean.PositionLocationBean
import hyz.work.position.bean.PositionMapBean
import hyz.work.position.listener.PositionLogListener
import hyz.work.position.listener.PositionReceiveListener
import hyz.work.position.sensor.OrientSensor
import hyz.work.position.sensor.StepSensorAccelerationSensor
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_map2.*
import org.altbeacon.beacon.Beacon
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

/**
 * Implements the map view contract plus listener interfaces for BLE changes, position logs and
 * receipts, orientation, steps and player state, so all of these callbacks share the fields of
 * this one fragment.
 */
class MapFragment : BaseFragment(), OnBleChangeListener,
    MapContract.View, PositionLogListener.OnPositionLog,
    PositionReceiveListener.OnPositionReceive, OrientSensor.OrientCallBack,
    StepSensorAccelerationSensor.StepCallBack, OnPlayerStateChangeListener {
    /**
     * Every presenter error is shown as a dialog; the code argument is not used.
     */
    override fun showErrorMessage(code: Int, errorMsg: String){
        showErrorDialog(requireActivity(), errorMsg)
    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            showLoadingDialog(requireActivity())
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * New infos are appended to the held list, and the current floor is built from it straight
     * away; toggleFloor needs an entry whose floor_num equals currentFloor.
     */
    override fun showMapInfo(infos: List<MapInfo>) {
        mapInfos.addAll(infos)
        toggleFloor(currentFloor)
    }

    /**
     * Resets the facility button to its normal icon, clears every marker and redraws the exhibit
     * markers. A marker with is_read 0 uses its unlooked image and any other value uses its looked
     * image. Each marker keeps its MapMarker as the tag that the tap listener in toggleFloor
     * reads.
     */
    override fun showCurrentFloorMarkers(mapMarkers: List<MapMarker>, routes: List<RouteInfo>) {
        updateTextViewImage(facility, R.drawable.ic_map_service)
        mapView.scale = 0f
        mapView.clearMarkerAnimation()
        mapView.remmoveAllMarkers()
        mapMarkers.forEach {
            if (it.is_read == 0) {
                mapView.placeMarkerWithScale(BASE_URL_ORIGIN_IMG + it.unlooked_poi_img, it.x, it.y, it)
            } else {
                mapView.placeMarkerWithScale(BASE_URL_ORIGIN_IMG + it.looked_poi_img, it.x, it.y, it)
            }
        }
        // Route points are joined into one path in the given order; an empty route list draws no
        // path.
        if (routes.isNotEmpty()) {
            val points = ArrayList<DoubleArray>()
            routes.forEach { points.add(doubleArrayOf(it.x, it.y)) }
            val displayMetrics = resources.displayMetrics
            val pathPaint = mapView.defaultPathPaint
            pathPaint.style = Paint.Style.STROKE
            pathPaint.isAntiAlias = true
            pathPaint.color = resources.getColor(R.color.colorPrimaryOrange)
            // The 5dp stroke is converted to pixels so the line keeps the same physical thickness
            // on every screen density.
            pathPaint.strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5f, displayMetrics
            )
            val cornerPathEffect = CornerPathEffect(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    15f, displayMetrics
                )
            )
            // Dash lengths are raw pixels: 15 drawn, then 15 skipped, starting at phase 0.
            val dashPathEffect = DashPathEffect(
                floatArrayOf(15f, 15f), 0f
            )
            // ComposePathEffect applies the inner effect first, so the path is cut into dashes and
            // the dashes are then rounded with the 15dp corner radius.
            pathPaint.pathEffect = ComposePathEffect(cornerPathEffect, dashPathEffect)
            mapView.drawPath(points, pathPaint)
        }
    }

    /**
     * Switches to facility mode. The facility button gets its highlighted icon, and markers and
     * the route path are removed. Facility icons are placed with a null tag, so the tap listener
     * in toggleFloor ignores them. showCurrentFloorMarkers restores the normal icon.
     */
    override fun showMapFacility(list: List<MapFacility>) {
        updateTextViewImage(facility, R.drawable.ic_map_service_pre)
        mapView.clearMarkerAnimation()
        mapView.remmoveAllMarkers()
        mapView.compositePathView.clear()
        list.forEach {
            mapView.placeMarkerWithScale(BASE_URL_ORIGIN_IMG + it.poi_img, it.x, it.y, null)
        }
        hideCardView()
    }

    /**
     * Coordinates are truncated to Int for the multi-point locate, and then the cards for the same
     * markers are shown.
     */
    override fun showLocatedMarkers(mapMarkers: List<MapMarker>) {
        Log.e("MyTest", "showLocatedMarkers: $mapMarkers")
        val points = ArrayList<Point>()
        mapMarkers.forEach { points.add(Point(it.x.toInt(), it.y.toInt())) }
        mapView.locateByMultiMarkerPoint(points)
        showCardView(mapMarkers)
    }

    /**
     * Only one floor-switch dialog can be open at a time; isFloorDialogShowing is set here and
     * cleared in toggleFloor. Titles exist for floors 2, 3 and 4; any other value keeps the
     * layout's default title.
     */
    override fun showToggleFloorDialog(newFloor: Int) {
        if (isFloorDialogShowing) {
            return
        }
        isFloorDialogShowing = true
        val customView =
            LayoutInflater.from(activity).inflate(R.layout.layout_toggle_floor_dialog, null)
        val dialogTitle = customView.findViewById<TextView>(R.id.dialogTitle)
        val cancel = customView.findViewById<TextView>(R.id.cancel)
        val confirm = customView.findViewById<TextView>(R.id.confirm)
        when (newFloor) {
            2 -> dialogTitle.text = getString(R.string.map_toggle_tips_2)
            3 -> dialogTitle.text = getString(R.string.map_toggle_tips_3)
            4 -> dialogTitle.text = getString(R.string.map_toggle_tips_4)
        }
        // With cancelable(false), the dialog can be closed only through its two buttons.
        val dialog = MaterialDialog.Builder(requireActivity())
            .customView(customView, false)
            .cancelable(false)
            .show()
        cancel.setOnClickListener {
            dialog.dismiss()
        }

        // currentFloor is set before toggleFloor because toggleFloor looks up the MapInfo by
        // currentFloor. updateFloorButtonStatus then checks the matching radio button. The radio
        // listener finds currentFloor already equal, so the map is not rebuilt a second time.
        confirm.setOnClickListener {
            currentFloor = newFloor
            toggleFloor(newFloor)
            updateFloorButtonStatus(currentFloor)
            dialog.dismiss()
        }

    }


    private val cardViewAdapter: MarkerCardAdapter by lazy(MarkerCardAdapterFactory)
    private lateinit var cardViewManager: GalleryLayoutManager
    /**
     * Guards against stacking floor-switch dialogs when several pushes report another floor.
     */
    private var isFloorDialogShowing = false
    /**
     * Time of the last ACTION_DOWN on the map; an ACTION_UP within 100 ms of it counts as a tap.
     */
    private var singleClickDelay: Long = 0
    /**
     * A new HDTileView replaces this one on every toggleFloor. Code that may run before the first
     * floor is built checks isInitialized first.
     */
    private lateinit var mapView: HDTileView
    private lateinit var mPresenter: MapContract.Presenter
    /**
     * Lenient Gson, used to turn the beacon report into the JSON sent over the push connection.
     */
    private val gson: Gson = GsonBuilder().setLenient().create()
    private var pushManager: PushManager? = null
    /**
     * Floor on screen; only 2, 3 and 4 have buttons and dialog titles.
     */
    private var currentFloor = 2
    private val mapInfos = mutableListOf<MapInfo>()
    /**
     * roadId, roadType and exhibits are replaced in onViewCreated by the values newInstance
     * packed. Bundle.getInt returns 0 for a missing key, so -1 survives only until then.
     */
    private var roadId = -1
    private var roadType = -1
    private var exhibits = ""
    /**
     * mPresenter is lateinit, so every call through it needs this assignment to have run first.
     */
    override fun setPresenter(presenter: MapContract.Presenter) {
        mPresenter = presenter
    }


    /**
     * The player-state listener is registered here and removed in onDestroyView, so the cards'
     * play status keeps updating while the view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playerx = PlayerX.getInstance(requireActivity())
        PlayerStateObserver.registerPlayerStateChangeListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mPresenter is used further down and is assigned only in setPresenter, so the presenter
        // must be attached by this point.
        MapPresenter(this)
        arguments?.apply {
            roadId = getInt("roadId")
            roadType = getInt("roadType")
            exhibits = getString("exhibits") ?: ""
        }
        initView()
        // The menu starts in the state held by menuState, which is false on a new instance, so the
        // menu slides out.
        buttonControll(menuState)
        changeRoadImg()
        // When Bluetooth is off, the system prompt to enable it opens; beacon scanning depends on
        // it.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (!bluetoothAdapter.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivity(enableBtIntent)
        }
        // Map data is fetched only while none is held; when data is already present, the floor is
        // not rebuilt here.
        if (mapInfos.isEmpty()) {
            mPresenter.loadMapInfo(lifecycle)
        }
    }


    /**
     * Wires every button, the floor radio group and the card carousel. It uses the synthetic view
     * references, so it must run after the layout is inflated.
     */
    private fun initView() {
        linearLayout.bringToFront()
        menu.setOnClickListener {
            menuState = !menuState
            buttonControll(menuState)
        }
        backBtn.setOnClickListener {
            requireActivity().finish()
        }
        route.setOnClickListener {
            // The route sheet is built from roadType.
            val dialog = RouteFragment.init(roadType)
            dialog.show(childFragmentManager)
        }
        facility.setOnClickListener {
            // Facility results come back through showMapFacility.
            mPresenter.loadMapFacility(currentFloor, roadId, exhibits, lifecycle)
        }
        outDoorMap.setOnClickListener {
            goOutDoorMap()
        }
        photo.setOnClickListener {
            MomentActivity.start(requireActivity(), 1)
        }
        search.setOnClickListener {
            requireActivity().startActivity<SearchActivity>()
        }
        // Acts only after a position has arrived, since mLocationMapId stays 0 until then. On
        // another floor the map is rebuilt first, and the slide waits 500 ms for the new
        // HDTileView. On the same floor it slides at once, to scale 0.5.
        position.setOnClickListener {
            if (mLocationMapId != 0) {
                val locationFloor = getFloorNumByPositionMapId(mLocationMapId.toString())
                if (locationFloor == currentFloor) {
                    mapView.slideToAndCenterWithScale(mLocation.x.toDouble(), mLocation.y.toDouble(), 0.5f)
                } else {
                    currentFloor = getFloorNumByPositionMapId(mLocationMapId.toString())
                    toggleFloor(currentFloor)
                    updateFloorButtonStatus(currentFloor)
                    mapView.postDelayed({
                        mapView.slideToAndCenterWithScale(mLocation.x.toDouble(), mLocation.y.toDouble(), 0.5f)
                    }, 500)
                }
            }
        }
        // Each button rebuilds the map only when its floor differs from currentFloor. Checking a
        // button from code after currentFloor was already set therefore does nothing more.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.floor2F -> {
                    if (currentFloor != 2) {
                        currentFloor = 2
                        toggleFloor(currentFloor)
                    }
                }
                R.id.floor3F -> {
                    if (currentFloor != 3) {
                        currentFloor = 3
                        toggleFloor(currentFloor)
                    }
                }
                R.id.floor4F -> {
                    if (currentFloor != 4) {
                        currentFloor = 4
                        toggleFloor(currentFloor)
                    }
                }
            }
        }
        // Cards are laid out horizontally, starting at position 0.
        cardViewManager = GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL)
        cardViewManager.attach(cardView, 0)
        cardView.adapter = cardViewAdapter
        // Any touch on the cards cancels the pending carousel step, and returning false still lets
        // the list handle the touch. The carousel starts again only from showCardView.
        cardView.setOnTouchListener { _, _ ->
            if (mCardHandler.hasMessages(0)) {
                mCardHandler.removeMessages(0)
            }
            return@setOnTouchListener false
        }
    }

    companion object {
        /**
         * Packs the three values under the keys that onViewCreated reads back; exhibits defaults
         * to an empty string.
         */
        fun newInstance(roadId: Int, roadType: Int, exhibits: String = "") =
            MapFragment().apply {
                arguments = Bundle().apply {
                    putInt("roadId", roadId)
                    putInt("roadType", roadType)
                    putString("exhibits", exhibits)
                }
            }

        /**
         * One frame of the marker's move from (lastX, lastY) to (x, y), driven along x
         * (moveMarkerAlongX) or along y (moveMarkerAlongY).
         */
        @JvmStatic
        fun moveMarkerAlongX(floor: Int, fragment: MapFragment, lastX: Float, x: Float, lastY: Float, y: Float, animator: ValueAnimator) = with(fragment) {
            // The y position covers the same fraction of its way as x. Example: lastX 100, x 200,
            // lastY 50, y 150 and an animated x of 150 give fraction 0.5 and moveY 50 + 100 × 0.5
            // = 100. doAnim drives along x only when the x distance is strictly larger, so x −
            // lastX is not zero here. Frames for a floor other than the one on screen are dropped.
            if (floor == currentFloor) {
                val moveX = animator.animatedValue as Float
                val fraction = (moveX - lastX) / (x - lastX)
                var moveY = y
                if (moveY != lastY) {
                    moveY = moveY - lastY
                    moveY *= fraction
                    moveY += lastY
                }

                mapView.moveMarker(mLocationView, moveX.toDouble(), moveY.toDouble())
                Log.e("MyTest2", "doAnim: 333333333333333333333333333")
                Log.d(
                    "PositionLog",
                    "1 percentage" + fraction + " x:" + moveX.toDouble() + " y:" + moveY.toDouble()
                )
            }
        }

        /**
         * Mirrors moveMarkerAlongX, with y as the animated value and x following by the same
         * fraction. When neither coordinate changes, the fraction is NaN, but moveX stays at x and
         * moveY is the animated lastY, so the NaN is never used.
         */
        @JvmStatic
        fun moveMarkerAlongY(floor: Int, fragment: MapFragment, lastX: Float, x: Float, lastY: Float, y: Float, animator: ValueAnimator) = with(fragment) {
            if (floor == currentFloor) {
                val moveY = animator.animatedValue as Float
                val fraction = (moveY - lastY) / (y - lastY)
                var moveX = x
                if (moveX != lastX) {
                    moveX -= lastX
                    moveX *= fraction
                    moveX += lastX
                }
                Log.e("MyTest2", "doAnim: 4444444444444444444444444444444")

                mapView.moveMarker(mLocationView, moveX.toDouble(), moveY.toDouble())
                Log.d(
                    "PositionLog",
                    "2 percentage" + fraction + " x:" + moveX.toDouble() + " y:" + moveY.toDouble()
                )
            }
        }
    }

    /**
     * Shared player instance, set in onCreate; card clicks and the player callbacks use it.
     */
    lateinit var playerx: PlayerX

    /**
     * onSupportInvisible undoes everything started here except the push connection, which is
     * replaced on the next visible period and closed in onDestroyView.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        initLocationPushManager()
        BleObserver.registerBleChangeListener(this)

        mOrientSensor.registerOrient()
        mSSAS.registerStep()
        PositionLogListener.registerPositionLogListener(this)
        PositionReceiveListener.registerPositionReceiveListener(this)
        PositionSocketService.bindPositionSocketService(requireActivity(), positionConnection, HOST, PORT_POSITION, deviceNum)
        // The interval fires at once and then every second on the main thread. doAnim ignores a
        // tick while a segment plays, so ticks only restart the replay after the queue has run
        // dry.
        mAnimIntervalDisposable =
            Flowable.interval(0, 1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
                Log.d("PositionLog", "animInterval")
                doAnim(true, currentFloor)
            }, {
                Log.e("PositionLog", "animIntervalError")
            })
    }

    /**
     * positionService is cleared here so that no upload or orientation reaches the service after
     * it is stopped.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        BleObserver.unregisterBleChangeListener(this)
        mAnimIntervalDisposable?.dispose()
        mOrientSensor.unregisterOrient()
        mSSAS.unregisterStep()
        PositionLogListener.unregisterPositionLogListener(this)
        PositionReceiveListener.unregisterPositionReceiveListener(this)
        PositionSocketService.stopService(requireActivity(), positionConnection)
        positionService = null
    }

    private fun initLocationPushManager() {
        // The connection of an earlier visible period is closed before a new one is opened.
        pushManager?.close()
        // Each visible period opens a fresh connection to HOST on PORT_LOCATION; the callback
        // below handles its client id and the pushed positions.
        pushManager = PushManager(PushConfig(true, HOST, PORT_LOCATION))
        pushManager!!.setPushCallback(object : PushCallback() {
            override fun onConnectionChange(isConnected: Boolean) {
                Log.e("MyTest", "onConnectionChange: $isConnected")
            }

            /**
             * 绑定设备与clientId
             */
            override fun bindDevice2ClientId(clientId: String) {
                // The client id from this connection is registered over HTTP against deviceNum.
                locationBindDevice(clientId, deviceNum)
                Log.e("MyTest", "bindDevice2ClientId: $clientId")
            }

            override fun onReceiveMsg(pushBean: LocationPushContent) {
                Log.e("MyTest", "onReceiveMsg: $pushBean")
                // A position that arrives before the floor map is created is ignored.
                if (!::mapView.isInitialized) {
                    return
                }
                // A position on another floor only offers a floor switch and its points are not
                // queued, so the marker moves only on the floor on screen.
                if (getFloorNumByPositionMapId(pushBean.exhibition_map_id_wx) != currentFloor) {
                    showToggleFloorDialog(getFloorNumByPositionMapId(pushBean.exhibition_map_id_wx))
                } else {
                    if (pushBean.point.isNullOrEmpty()) {
                        return
                    }
                    // Debug text on tv2 lists every received point with its floor id and show
                    // time.
                    var pointsText = "连续定位返回坐标:floor:${pushBean.exhibition_map_id_wx}\n"
                    for (p in pushBean.point) {
                        pointsText += "x:${p.x} y:${p.y} time:${p.show_time} \n"
                    }
                    tv2.text = pointsText
                    val x = pushBean.point.first().x.toDouble()
                    val y = pushBean.point.first().y.toDouble()
                    // A negative first coordinate removes the location marker and passes -1 to
                    // onHandleNum, which acts only if -1 is among the presenter's majors.
                    if (x < 0 || y < 0) {
                        onReceiveRemoveCommand()
                        onHandleNum(-1)
                        return
                    }
                    // mLocation holds the newest first point; doAnim jumps to it when more than 10
                    // points are waiting.
                    mLocationMapId = pushBean.exhibition_map_id_wx.toInt()
                    mLocation = PointF(x.toFloat(), y.toFloat())
                    // While a marker is on the map, points are queued for doAnim. A point equal to
                    // the last queued one is skipped, so a repeat from one push to the next is not
                    // played twice. mLastStep records the step count at this push.
                    if (mLocationView != null) {
                        pushBean.point.forEach {
                            val clBean = CLBean(it.x.toDouble(), it.y.toDouble(), it.show_time.toInt(), -1)
                            if (tempPoint != clBean) {
                                mLocationList.add(clBean)
                                tempPoint = clBean
                            }
                        }
                        mLastStep = mCurrentStep
                    } else {
                        // The first position creates the marker, centred on the point by the -0.5
                        // anchors, and sets mLastLocation so the first segment starts there; the
                        // points of this push are not queued.
                        createLocationView()
                        mapView.addMarker(mLocationView, x, y, -0.5f, -0.5f)
                        mLastLocation = PointF(x.toFloat(), y.toFloat())
                    }
                }
            }

            override fun onLogReceived(type: Int, log: String) {
            }

        })
    }

    /**
     * Both the result and the error of the binding request are ignored; the subscriber is tied to
     * the fragment lifecycle.
     */
    private fun locationBindDevice(clientId: String, deviceNo: String) {
        //与服务器绑定定位器
        val back = object : OnResultCallBack<Any>() {
            override fun onSuccess(t: Any) {
            }

            override fun onError(code: Int, errorMsg: String) {
            }
        }
        HttpManager.bindDevice(HttpSubscriber(back, lifecycle), deviceNo, clientId)
    }

    /**
     * The lookup uses currentFloor while the tile URLs use floor, so callers set currentFloor to
     * floor first. first throws NoSuchElementException when no MapInfo has that floor_num. Without
     * map data, this only requests it, and showMapInfo calls back here when it arrives.
     */
    private fun toggleFloor(floor: Int) {
        if (mapInfos.isEmpty()) {
            mPresenter.loadMapInfo(lifecycle)
            return
        }
        val info = mapInfos.first { currentFloor == it.floor_num }
        // The old map view is dropped and a fresh HDTileView built, so the previous floor's
        // markers, path, listeners and location marker all go with it.
        mapContainer.removeAllViews()
        mapView = HDTileView(activity)
        mapView.init(0f, 3f, info.width, info.height, BASE_URL_MAP + floor, true)
        mapView.setMinimumScaleFullScreen()
        mapView.setdefaultMakerResId(R.drawable.ic_default_marker)
        mapView.addSample(BASE_URL_MAP + floor + "/img.png")
        Log.e("MyTest", "toggleFloor:${BASE_URL_MAP + floor + "/img.png"} ")
        mapView.setMaxMarkerScaleLevel(0.4f)
        mapView.setIsMarkerFixedSize(true)
        mapView.setFirstLoadWithAnim(false)
        mapView.showMarkerZoomAnimation(false)
        mapView.setMarkerLocatedEffect(MyLocateEffectFactory())
        mapContainer.addView(mapView)
        // Only markers tagged with a MapMarker react to taps; facility markers have a null tag.
        mapView.setMarkerTapListener { markerView, _, _ ->
            if (markerView.tag != null) {
                val mapMarker = markerView.tag as MapMarker
                mapView.locateByMarkerPoint(mapMarker.x, mapMarker.y, false)
                showCardView(listOf(mapMarker))
            }
        }
        mapView.tipView?.visibility = View.INVISIBLE
        // Markers and the route for the new floor arrive in showCurrentFloorMarkers.
        mPresenter.loadRecommendRouteExhibits(currentFloor, roadId, exhibits, lifecycle)
        hideCardView()
        // lastNum is reset so that no earlier number blocks the first beacon number on the new
        // floor in isNewNum.
        lastNum = -1
        // Clears the guard set by showToggleFloorDialog, so pushes from another floor can offer a
        // switch again.
        isFloorDialogShowing = false
        mapView.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN ->
                    singleClickDelay = System.currentTimeMillis()
                // A press and release within 100 ms counts as a tap on the map and closes the
                // cards. Returning false keeps panning and zooming working.
                MotionEvent.ACTION_UP -> if (System.currentTimeMillis() - singleClickDelay <= 100) {
                    hideCardView()
                }
            }
            return@setOnTouchListener false
        }
        // The old location marker belonged to the dropped view, so the queue, animation, flag and
        // reference are reset. The next pushed point on this floor creates a new marker.
        clearAnim()
        isPlayingAnim = false
        mLocationView = null
        resetBoundaryData()
        // After each pan the visible area is stored in unscaled map coordinates. Example: scale
        // 0.5, originX 100 and width 1080 give TLPoint.x 200 and BRPoint.x (100 + 1080) / 0.5 =
        // 2360. detectionLocation tests the marker against this box.
        mapView.addZoomPanListener(object : ZoomPanLayout.ZoomPanListener {
            override fun onPanEnd(originX: Int, originY: Int, origin: ZoomPanLayout.ZoomPanListener.Origination?) {
                TLPoint = Point((originX / mapView.scale).toInt(),(originY/mapView.scale).toInt())
                BRPoint = Point(((originX + mapView.width) / mapView.scale).toInt(), ((originY + mapView.height) / mapView.scale).toInt())
            }

            override fun onPanBegin(originX: Int, originY: Int, origin: ZoomPanLayout.ZoomPanListener.Origination?) {

            }

            override fun onPanUpdate(originX: Int, originY: Int, origin: ZoomPanLayout.ZoomPanListener.Origination?) {
            }

            override fun onZoomBegin(scale: Float, origin: ZoomPanLayout.ZoomPanListener.Origination?) {

            }

            override fun onZoomUpdate(scale: Float, origin: ZoomPanLayout.ZoomPanListener.Origination?) {

            }

            override fun onZoomEnd(scale: Float, origin: ZoomPanLayout.ZoomPanListener.Origination?) {

            }

        })
    }

    /**
     * 展览卡片展示
     */
    private fun showCardView(list: List<MapMarker>) {
        // Collects the exhibits of all given markers and moves the first exhibit whose
        // looked_poi_img equals the first marker's to the front. first() throws if the list is
        // empty or no exhibit matches.
        stopCardCarousel()
        cardView.visibility = View.VISIBLE
        val showList = mutableListOf<ExhibitList>()
        list.forEach {
            showList.addAll(it.exhibit_list)
        }
        val firstItem = showList.first { it.looked_poi_img == list.first().looked_poi_img }
        showList.remove(firstItem)
        showList.add(0, firstItem)
        cardViewAdapter.setNewData(showList)
        // A card click opens the player for that exhibit. If a located marker with the same
        // cabinet id is unread, its image switches to the looked one and the presenter records the
        // read. A different track that is playing is paused.
        cardViewAdapter.setOnItemClickListener { _, _, position ->
            val item = showList[position]
            requireActivity().startActivity<PlayerActivity>(
                PlayerActivity.ID to item.exhibit_id.toString(),
                PlayerActivity.TYPE to roadId
            )
            var marker: MapMarker? = null
            val currentMarker = mapView.allMarkers.filter { it.isLocated }.firstOrNull {
                (it.markerView.tag as MapMarker).exhibit_cabinet_id == item.exhibit_cabinet_id
            }
            if (currentMarker != null) {
                marker = currentMarker.markerView.tag as MapMarker
                if (marker.is_read == 0) {
                    mapView.updateMarkerImg(currentMarker.markerView, BASE_URL_ORIGIN_IMG + marker.looked_poi_img)
                    mPresenter.updateExhibitStatus(marker.exhibit_cabinet_id)
                }
            }
            if (playerx.isPlaying() && playerx.getCurrentTrackId() != item.exhibit_id) {
                playerx.pause()
            }
        }
        // The scroll to the first card waits 100 ms, and the carousel starts 2 s later through
        // mCardHandler.
        cardView.postDelayed({
            cardView.smoothScrollToPosition(0)
        }, 100)
        mCardHandler.sendEmptyMessageDelayed(0, 2000)
    }

    private fun hideCardView() {
        cardView.visibility = View.GONE
        // Hiding also stops the carousel so no scroll message runs against invisible cards.
        stopCardCarousel()
    }


    /**
     * Index 0 calls startBaidu and index 1 calls startGaoDe, matching the order of titles.
     */
    private fun goOutDoorMap() {
        val titles = mutableListOf("百度地图", "高德地图")
        BottomDialog
            .create(childFragmentManager)
            .setOnItemClickListener { i, _ ->
                when (i) {
                    0 -> mPresenter.startBaidu(requireActivity())
                    1 -> mPresenter.startGaoDe(requireActivity())
                }
            }
            .setData(titles)
            .show()
    }

    /**
     * Menu open state, flipped by the menu button; false slides menuLayout out.
     */
    private var menuState = false
    private fun changeRoadImg() {
        // roadType 0, 1 and 2 each have a route icon; other values keep the layout's icon.
        when (roadType) {
            0 -> updateTextViewImage(route, R.drawable.ic_map_jing)
            1 -> updateTextViewImage(route, R.drawable.ic_map_quan)
            2 -> updateTextViewImage(route, R.drawable.ic_map_qin)
        }
    }

    /**
     * setCompoundDrawables draws a drawable with empty bounds as nothing, so the bounds are set
     * from its minimum size; the icon is placed above the text.
     */
    private fun updateTextViewImage(v: TextView, resId: Int) {
        val drawable = resources.getDrawable(resId)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        v.setCompoundDrawables(null, drawable, null, null)
    }

    /**
     * Beacon numbers missing from the presenter's majors are dropped. A new number shows the
     * first-location dialog once, as controlled by isFirstLocated, and goes to checkNumToLocate
     * with distance, RSSI and the current floor. A repeated number is ignored. Callers without
     * distance or RSSI get 0 for both.
     */
    private fun onHandleNum(num: Int, dis: Double = 0.0, rssi: Int = 0) {
        Log.e("MyTest1", "onHandleNum:进入收到蓝牙号处理".log())
        if (!mPresenter.loadAllMajors().contains(num)) {
            Log.e("MyTest1", "onHandleNum:${num}不是后台录入的蓝牙号，这些才是：\n${mPresenter.loadAllMajors()}".log())
            return
        } else {
            Log.e("MyTest1", "onHandleNum:${num}是后台录入的蓝牙号".log())
        }
        if (isNewNum(num)) {
            if (isFirstLocated) {
                isFirstLocated = false
                showFirstLocatedDialog()
            }
            mPresenter.checkNumToLocate(num, dis, rssi, currentFloor)
        } else {
            Log.e("MyTest1", "onHandleNum:重复的蓝牙号，不予处理".log())
        }
    }

    /**
     * 0 never counts as new; any other number is new when it differs from lastNum. Example: with
     * lastNum 1203, 1203 gives false and 1204 gives true.
     */
    private fun isNewNum(num: Int): Boolean {
        Log.e("TAG", "isReplay: "+"num"+num+"  lastNum "+ lastNum + "  ")
        return num != 0 && num != lastNum
    }

    /**
     * 第一次定位弹框
     */
    private fun showFirstLocatedDialog() {
        FirstLocatedDialogFragment.newInstance().show(childFragmentManager, "located")
    }

    /**
     * Checking the button fires the radio listener, which skips the rebuild because currentFloor
     * already equals floor.
     */
    private fun updateFloorButtonStatus(floor: Int) {
        when (floor) {
            2 -> floor2F.isChecked = true
            3 -> floor3F.isChecked = true
            4 -> floor4F.isChecked = true
        }
    }

    /**
     * 200 is passed to both slide animations.
     */
    private fun buttonControll(isEnter: Boolean) {
        if (isEnter) {
            menuLayout.slideEnter(200)
        } else {
            menuLayout.slideExit(200)
        }
    }

    /**
     * Both branches refresh the cards' play status; starting playback also stops the carousel so
     * the playing card stays in view.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        if (isPlaying) {
            stopCardCarousel()
            cardViewAdapter.updatePlayStatus()
        } else {
            cardViewAdapter.updatePlayStatus()
        }
    }

    private fun stopCardCarousel() {
        if (mCardHandler.hasMessages(0)) {
            mCardHandler.removeMessages(0)
        }
    }

    /**
     * Index of the card the carousel last scrolled to, shared with mCardHandler.
     */
    private var currentPosition = 0
    /**
     * On completion the track id and the adapter's selection both become -1, so no card shows as
     * playing.
     */
    override fun onComplete() {
        playerx.pause()
        playerx.setCurrentTrackId(-1)
        cardViewAdapter.selectPosition = -1
        cardViewAdapter.updatePlayStatus()
    }

    /**
     * Remaining time is duration minus position, formatted by ControllerUtil for the card.
     */
    override fun onUpdateProgress(duration: Long, position: Long, bufferedPosition: Long) {
        val leftTime = ControllerUtil.stringForTime(duration - position)
        cardViewAdapter.updatePlayTime(leftTime)
    }

    /**
     * Each message scrolls one card on and queues the next step in 2 s; after the last card it
     * wraps to 0. Example with 3 cards starting at 0: 1, 2, 0, 1. Only message 0 is used, and
     * stopCardCarousel and the card touch listener remove it. Handler() binds to the looper of the
     * thread that creates the fragment.
     */
    internal var mCardHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (cardViewAdapter.itemCount - 1 > currentPosition) {
                cardView.smoothScrollToPosition(++currentPosition)
                sendEmptyMessageDelayed(0, 2000)
            } else {
                currentPosition = 0
                cardView.smoothScrollToPosition(currentPosition)
                sendEmptyMessageDelayed(0, 2000)
            }
        }
    }

    /**
     * Closes the push connection, stops the carousel and the player, and removes the player
     * listener added in onCreate.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pushManager?.close()
        stopCardCarousel()
        if (playerx.isPlaying()) {
            playerx.pause()
        }
        playerx.setCurrentTrackId(-1)
        PlayerStateObserver.unregisterPlayerStateChangeListener(this)

    }

    /**
     * Top-left and bottom-right of the visible map in unscaled coordinates, set in onPanEnd. A
     * BRPoint.x of 0 means no pan has ended since the last floor change.
     */
    private var TLPoint = Point(0,0)
    private var BRPoint = Point(0,0)
    private fun resetBoundaryData() {
        TLPoint = Point(0, 0)
        BRPoint = Point(0, 0)
    }


    /**
     * Beacon list for the position service, rebuilt on every scan.
     */
    private val bleList = ArrayList<PositionBeaconBean>()
    private var positionService: PositionSocketService? = null
    /**
     * as? yields null for a binder of another type, which leaves positionService null, so uploads
     * and orientation are skipped.
     */
    private val positionConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            positionService = (binder as? PositionSocketService.LocalBinder)?.service
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            positionService = null
        }
    }
    /**
     * Queue of pushed points waiting to be animated; doAnim takes from the front and drops the
     * whole queue when more than 10 are waiting.
     */
    private val mLocationList = ArrayList<CLBean>()
    /**
     * mLocation is the newest reported point. mLastLocation is the point the marker was last sent
     * toward, and each segment runs from it to the next queued point.
     */
    private var mLocation = PointF(0f, 0f)
    private var mLastLocation = PointF(0f, 0f)
    /**
     * Both sensors are created on first use in onSupportVisible.
     */
    private val mOrientSensor by lazy { OrientSensor(activity, this) }
    private val mSSAS by lazy { StepSensorAccelerationSensor(activity, this) }
    /**
     * Step count recorded at each queued push; -1 until the first one.
     */
    private var mLastStep = -1
    private var mCurrentStep = 0
    private var mLocationView: ImageView? = null
    /**
     * Floor id of the last position; 0 means none yet, which makes the position button do nothing.
     */
    private var mLocationMapId = 0
    private var mValueAnim: ValueAnimator? = null
    /**
     * True while a segment runs; interval ticks return early while it is set.
     */
    private var isPlayingAnim = false;

    private var mAnimIntervalDisposable: Disposable? = null
    private var mUploadIntervalDisposable: Disposable? = null
    /**
     * Last queued point, compared with each new point so that an equal one is skipped.
     */
    private var tempPoint: CLBean = CLBean(0.0, 0.0, 0, 0)

    /**
     * 停止匀速运动
     */
    private fun clearAnim() {
        // The queue is cleared before cancel because cancelling a ValueAnimator also calls
        // onAnimationEnd. Its doAnim call then finds the queue empty and sets isPlayingAnim to
        // false instead of starting another segment.
        Log.e("MyTest2", "clearAnim:***************************** ")
        mLocationList.clear()
        mValueAnim?.cancel()
        mValueAnim = null
    }

    /**
     * Acts only when a marker exists; clearing mLocationView makes the next valid point create a
     * new marker.
     */
    private fun onReceiveRemoveCommand() {
        if (mLocationView != null) {
            clearAnim()
            mapView.removeMarker(mLocationView)
            mLocationView = null
        }
    }


    /**
     * Plays one queued segment and starts the next from onAnimationEnd. Interval calls
     * (fromInterval true) are skipped while a segment plays; chained calls are not. Calls for a
     * floor no longer on screen end the chain.
     */
    private fun doAnim(fromInterval: Boolean, floor: Int) {
        Log.e("MyTest2", "doAnim: ")
        if (floor != currentFloor) {
            return
        }
        if (fromInterval) {
            if (isPlayingAnim) {
                return
            }
        }
        if (mLocationList.isEmpty()) {
            isPlayingAnim = false
            return
        }
        Log.e("MyTest2", "doAnim: 11111111111111111111111111111")

        // More than 10 waiting points means the replay has fallen behind, so the queue is dropped
        // and the marker jumps to mLocation, the newest first point.
        if (mLocationList.size > 10) {
            clearAnim()
            mapView.moveMarker(mLocationView, mLocation.x.toDouble(), mLocation.y.toDouble())
            mLastLocation = mLocation
            isPlayingAnim = false
            return
        }
        isPlayingAnim = true
        Log.e("MyTest2", "doAnim:22222222222222222222222222222 ")
        val clBean = mLocationList.removeAt(0)
        val x = clBean.x.toFloat()
        val y = clBean.y.toFloat()
        val lastX = mLastLocation.x
        val lastY = mLastLocation.y
        // The coordinate with the larger change drives the animator. Example: from (100, 50) to
        // (130, 200), |30| < |150|, so y runs from 50 to 200 and x follows.
        if (Math.abs(x - lastX) > Math.abs(y - lastY)) {
            mValueAnim = ValueAnimator.ofFloat(lastX, x).apply {
                addUpdateListener(MarkerMoveAlongXListener(floor, this@MapFragment, lastX, x, lastY, y))
            }
        } else {
            mValueAnim = ValueAnimator.ofFloat(lastY, y).apply {
                addUpdateListener(MarkerMoveAlongYListener(floor, this@MapFragment, lastX, x, lastY, y))
            }
        }
        // ValueAnimator durations are in milliseconds, taken from the point's duration.
        mValueAnim?.duration = clBean.duration.toLong()
        mValueAnim?.addListener(object : AnimatorListenerAdapter() {
            // At each segment end the marker is brought back into view if it nears an edge, and
            // then the next segment plays.
            override fun onAnimationEnd(animation: Animator) {
                detectionLocation()
                Log.e("MyTest2", "doAnim:55555555555555555555555555555555 ")
                doAnim(false, floor)
            }
        })
        mValueAnim?.start()
        Log.e("MyTest2", "doAnim:66666666666666666666666666666666 ")
        // mLastLocation moves to the target as soon as the segment starts, so the next segment
        // begins where this one ends, even if it is cancelled.
        mLastLocation = PointF(clBean.x.toFloat(), clBean.y.toFloat())
        // Halfway through the segment the point's bleNum goes through onHandleNum, which ignores
        // numbers that are not known majors.
        try {
            mapView.postDelayed({
                onHandleNum(clBean.bleNum)
            }, clBean.duration.toLong() / 2)
        } catch (e: Exception) {

        }
    }

    /**
     * Pans to the marker when it lies within 50 map units of any visible edge. This needs a box
     * set by a pan, a marker that is not at (0, 0) and hidden cards. Example: with BRPoint.x 2360,
     * a marker at x 2320 lies past 2310 and is re-centred.
     */
    private fun detectionLocation() {
        if (mLocationView != null && BRPoint.x != 0 && (mLastLocation.x != 0f || mLastLocation.y != 0f) &&
            (mLastLocation.x < TLPoint.x + 50 || mLastLocation.x > BRPoint.x - 50 || mLastLocation.y < TLPoint.y + 50 || mLastLocation.y > BRPoint.y - 50) && cardView.visibility != View.VISIBLE) {
            mapView.moveToMarker(mLocationView,true)
        }
    }

    /**
     * The marker view is only created; the caller places it with addMarker.
     */
    private fun createLocationView() {
        mLocationView = ImageView(activity)
        mLocationView!!.setImageResource(R.drawable.ic_map_location)
    }

    /**
     * Only "2" and "3" map to their own floors; every other id, unknown ones included, gives floor
     * 4.
     */
    private fun getFloorNumByPositionMapId(mapId: String): Int {
        return when (mapId) {
            "2" -> 2
            "3" -> 3
            else -> 4
        }
    }

    private fun onReceiveLocationInfo(positionInfo: PositionLocationBean) {
    }

    override fun onReceiveLog(msg: String) {
        Log.d("PositionLog", "msg===>$msg")
    }

    /**
     * Orientation is forwarded only while the service is bound.
     */
    override fun Orient(orient: Int) {
        positionService?.setOrient(orient)
    }

    /**
     * Latest step count, copied to mLastStep when points are queued.
     */
    override fun onStep(stepNum: Int) {
        mCurrentStep = stepNum
    }

    /**
     * The beacon chosen by the position library goes through onHandleNum with its distance and
     * RSSI, and is also shown in the tv3 debug text.
     */
    @SuppressLint("SetTextI18n")
    override fun onPositioningSucceed(beaconNum: Int, beaconRssi: Int, beaconDis: Double) {
        onHandleNum(beaconNum, beaconDis, beaconRssi)
        tv3.text =
            "设备编号：$deviceNum\n讲解触发:num:$beaconNum rssi:$beaconRssi dis:${String.format(
                "%.2f",
                beaconDis
            )}"
    }

    /**
     * Keeps majors from 1000 to 99999. Each scan replaces bleList, uploads it to the position
     * service if bound, and sends a JSON report over the push connection. The tv1 debug text lists
     * every filtered beacon when there are at most 13 and only the first 12 otherwise; for
     * example, 13 beacons give 13 lines and 14 give 12.
     */
    @SuppressLint("SetTextI18n")
    override fun onRawBeaconsReceived(beacons: List<Beacon>?) {
        var beaconsText = "收到的蓝牙号：\n"
        val majorBeaconList = ArrayList<LocationBeaconBean>()
        bleList.clear()
        beacons?.filter { 1000 <= it.id2.toInt() && it.id2.toInt() < 100000 }
            ?.forEach {
                majorBeaconList.add(LocationBeaconBean(it.id2.toInt(), it.rssi))
                bleList.add(PositionBeaconBean(it.id2.toInt(), it.id3.toInt(), it.rssi))
            }
        positionService?.uploadPosition(bleList)
        val locationSendBean = LocationSendBean(
            majorBeaconList, "a", "", deviceNum, "", "", "", "App"
        )
        pushManager?.send(gson.toJson(locationSendBean))
        Log.e("MyTest", "onRawBeaconsReceived:str3  " + gson.toJson(locationSendBean))
        // The same major filter runs again to build the debug text.
        beacons?.filter { 1000 <= it.id2.toInt() && it.id2.toInt() < 100000 }
            ?.apply {
                if (size <= 13) {
                    forEach {
                        beaconsText += "num:${it.id2.toInt()} rssi:${it.rssi} dis:${
                            String.format(
                                "%.2f",
                                it.distance
                            )
                        }\n"
                        Log.e(
                            "PositionLog",
                            "onRawBeaconsReceived: num:${it.id2.toInt()} rssi:${it.rssi} dis:${
                                String.format(
                                    "%.2f",
                                    it.distance
                                )
                            }\n"
                        )
                    }
                } else {
                    subList(0, 12).forEach {
                        beaconsText += "num:${it.id2.toInt()} rssi:${it.rssi} dis:${
                            String.format(
                                "%.2f",
                                it.distance
                            )
                        }\n"
                        Log.e(
                            "PositionLog",
                            "onRawBeaconsReceived: num:${it.id2.toInt()} rssi:${it.rssi} dis:${
                                String.format(
                                    "%.2f",
                                    it.distance
                                )
                            }\n"
                        )
                    }
                }
            }
        tv1.text = beaconsText
    }

    override fun onPlayError(error: PlaybackException) {

    }

    override fun onReceivePosition(positionInfo: PositionLocationBean) {
    }

    override fun onFilteredBeaconsReceived(beacons: MutableList<Beacon>?) {
    }

    override fun onReceiveMapInfo(mapInfo: PositionMapBean) {
    }
}
