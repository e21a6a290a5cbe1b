/*
 * Hosts the app's three bottom tabs and starts the work the app needs while it runs. onCreate asks
 * for storage and location permissions. Once both are held, it creates the BleManager and starts
 * the update check, either after a one-second delay at startup or directly from the permission
 * result. A device number is made if none exists, then used for a repeating heartbeat and for
 * starting PushService. A Bluetooth state receiver re-runs BLE setup when the adapter turns on,
 * and onDestroy undoes what onCreate registered.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.calvonex.frame.update.UpdateService
import com.calvonex.frame.update.Utils.UpdaterUtil
import com.calvonex.library.ble.BleManager
import com.calvonex.library.ble.OriginBeacons
import com.calvonex.library.ble.calculate.DefaultCalculateFactory
import com.calvonex.library.ble.filter.RangeFilter
import com.calvonex.library.ble.filter.RssiFilter
import com.calvonex.library.ble.filter.SortFilter
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.PORT_PUSH
import com.calvonex.smart.sxbwg.m.base.App
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.deviceNum
import com.calvonex.smart.sxbwg.m.base.isFirstStart
import com.calvonex.smart.sxbwg.m.push.PushService
import com.calvonex.smart.sxbwg.m.repository.local.ExhibitStatusDB
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.fragment.ExhibitGuideFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.HomeFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.MeFragment
import com.jaeger.library.StatusBarUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_main.*

import me.yokeyword.fragmentation.ISupportFragment

import org.altbeacon.beacon.Beacon
import org.jetbrains.anko.intentFor

import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity(),OnBleChangeListener,EasyPermissions.PermissionCallbacks {

    /**
     * Indexes into mFragments. Their order is the order passed to loadMultipleRootFragment, so
     * FIRST is the tab shown at start.
     */
    companion object {
        private const val FIRST = 0
        private const val SECOND = 1
        private const val THIRD = 2
    }
    /**
     * Holds the three tab fragments at FIRST, SECOND and THIRD. Every slot stays null until
     * initFragment runs, and the radio-group handlers and tip views unwrap them without checks.
     */
    private val mFragments:Array<ISupportFragment?> = arrayOfNulls(3)
    //蓝牙管理
    private lateinit var bleManager: BleManager
    /**
     * Created in onCreate. The exit dialog clears all stored exhibit IDs through it before killing
     * the process.
     */
    private lateinit var exhibitStatusDB: ExhibitStatusDB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        StatusBarUtil.setTranslucentForImageView(this,0,null)
        BleObserver.registerBleChangeListener(this)
        // Runs before initFragment. This works because its click handlers read mFragments only
        // when tapped, and by then the fragments are set.
        initTipsView2()
        initFragment(savedInstanceState)
        initBottomNavigation()
        requestLocationPermission()  // 存储、位置权限  动态申请
        exhibitStatusDB = ExhibitStatusDB(App.instance,ExhibitStatusDB.DB_NAME,null,ExhibitStatusDB.DB_VERSION)
        // storagePermission is a property initializer, so it is already set when onCreate reads
        // it. With both permissions held, BLE setup waits one second on the fragment container's
        // queue. Without them, the same setup runs in onRequestPermissionsResult instead.
        if (EasyPermissions.hasPermissions(this,*storagePermission)){
            fragmentContainer.postDelayed({
                initBleManager()
            },1000)
            //检查更新
            UpdateService.Builder
                    .create("YOUR_UPDATE_APP_ID",
                            "YOUR_UPDATE_APP_SECRET", "1",
                            UpdaterUtil.getVersionCode(this),
                            UpdaterUtil.getDeviceId(this))
                    .build(this)
        }
        //设备号 如果没有，重新请求生成一个
        requestDeviceno()
        //监听蓝牙打开状态
        initBleStatus()
    }

    /**
     * Created by initBleStatus and unregistered in onDestroy.
     */
    private var mBleStatusReceiver: BleStatusReceiver? = null
    /**
     * Reached from onCreate, onRequestPermissionsResult and BleStatusReceiver. With Bluetooth off
     * it only asks the user to enable it and returns, leaving bleManager uninitialized. The later
     * STATE_ON broadcast then calls this again.
     */
    private fun initBleManager(){
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled){
            val intent=Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(intent);
            return;
        }
        // The list passed in on each scan is wrapped in OriginBeacons and then nested, so
        // RangeFilter wraps RssiFilter, which wraps SortFilter.
        Log.e("MyTest","initBleManager: ")
        //蓝牙管理
        bleManager = BleManager(this,{ list ->
            OriginBeacons(list)
                    .let { SortFilter(it) }
                    .let { RssiFilter(it, -90) }
                    .let{ RangeFilter(it, 9999, 1000)}
        },DefaultCalculateFactory(), 500, 500)
    }

    /**
     * Listens to adapter state changes for the activity's whole life, so turning Bluetooth on
     * later still creates the manager.
     */
    private fun initBleStatus() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        mBleStatusReceiver = BleStatusReceiver()
        registerReceiver(mBleStatusReceiver, intentFilter)
    }

    /**
     * On a fresh start it builds new fragments. After a restore it looks up the ones the fragment
     * manager recreated, so the tabs are not added twice. Position 0 makes ExhibitGuideFragment
     * the one shown first.
     */
    private fun initFragment(savedInstanceState: Bundle?){
        if (savedInstanceState == null) {
            mFragments[FIRST] = ExhibitGuideFragment.newInstance()
            mFragments[SECOND] = HomeFragment.newInstance()             //发现
            mFragments[THIRD] = MeFragment.newInstance()   //我的
        } else {
            mFragments[FIRST] = findFragment(ExhibitGuideFragment::class.java)
            mFragments[SECOND] = findFragment(HomeFragment::class.java)
            mFragments[THIRD] = findFragment(MeFragment::class.java)
        }
        loadMultipleRootFragment(R.id.fragmentContainer,0,
                *mFragments
        )
    }

    private fun initBottomNavigation() {
        // Each radio button maps to one slot, and showHideFragment shows that fragment while
        // hiding the others.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbExhibit -> showHideFragment(mFragments[FIRST]!!)
                R.id.rbFind -> showHideFragment(mFragments[SECOND]!!)
                R.id.rbMe -> showHideFragment(mFragments[THIRD]!!)
            }
        }
    }

    /**
     * Acts only on first start. Tapping tipView2 hides it and moves ExhibitGuideFragment to page
     * 1, but it leaves isFirstStart set, so the tip returns on the next launch. Only tipsEnd2
     * clears the flag.
     */
    private fun initTipsView2(){
        if (isFirstStart){
            tipView2.visibility = View.VISIBLE
            tipView2.setOnClickListener {
                tipView2.visibility = View.GONE
                (mFragments[FIRST] as ExhibitGuideFragment).changePage(1)
            }
            tipsEnd2.setOnClickListener {
                (mFragments[FIRST] as ExhibitGuideFragment).changePage(1)
                isFirstStart = false
                tipView2.visibility = View.GONE
            }
            var mytranslateanimaiton = TranslateAnimation(-100f, 100f, 0.0f, 0.0f)//参数依次是起点的x坐标,终点的x坐标,起点的y坐标,终点的y坐标
            mytranslateanimaiton.duration = 1000
            // -1 is Animation.INFINITE. With REVERSE, the hint swings from -100 to 100 pixels and
            // back, and each leg takes 1000 ms.
            mytranslateanimaiton.repeatCount = -1
            mytranslateanimaiton.repeatMode = Animation.REVERSE
            mytranslateanimaiton.interpolator = AccelerateDecelerateInterpolator()
            mytranslateanimaiton.fillAfter = true
            ivTip.startAnimation(mytranslateanimaiton) //动画开始
        }
    }

    /**
     * With no device number, builds one from "A", then a 12-digit yyMMddHHmmss timestamp, then six
     * random digits from the loop 0..5, giving 19 characters. Both branches start the heartbeat
     * and push service only after deviceNum is set, since both send it.
     */
    private fun requestDeviceno(){
        if (deviceNum.isNullOrEmpty()){
            val table = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
            var code = ""
            for (i in 0..5) {
                // nextInt(10) yields 0 to 9, which always falls inside the ten-entry table. For
                // example, 7 appends '7'.
                val index: Int = Random().nextInt(10)
                code += table.get(index)
            }
            deviceNum = "A" + SimpleDateFormat("yyMMddHHmmss").format(Date()) + code
            heartbeat()
            startPushService()
        }else{
            heartbeat()
            startPushService()
        }
    }

    private fun startPushService() {
        Log.e("MyTest", "startPushService: ")
        // The push host is the host of the base URL; the push port comes from the setting.
        startService(intentFor<PushService>("com.calvonex.zwf.hdpush.DEVICE_NO" to deviceNum, "com.calvonex.zwf.hdpush.SERVER_IP" to Uri.parse(BASE_URL_ORIGIN_IMG).host, "com.calvonex.zwf.hdpush.SERVER_PORT" to PORT_PUSH.toString()))
    }

    /**
     * 设备心跳
     */
    private var heartbeatTimer: Disposable? = null
    private fun heartbeat() {
        // One heartbeat goes out at once; interval emits first after two minutes, then every two
        // minutes until onDestroy. Results and errors are ignored.
        heartbeatNoRepeat()
        heartbeatTimer = Observable.interval(2, TimeUnit.MINUTES)
                .subscribe {
                    heartbeatNoRepeat()
                }
    }
    private fun heartbeatNoRepeat() {
        val back = object : OnResultCallBack<String>() {
            override fun onSuccess(string: String) {
            }
            override fun onError(code: Int, errorMsg: String) {
            }
        }
        HttpManager.heartbeat(HttpSubscriber(back, lifecycle))                    //设备心跳
    }
    /**
     * Any denial that EasyPermissions routes here ends the whole process with exit code 0.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        exitProcess(0)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Forwards the result to EasyPermissions so it can call onPermissionsGranted or
     * onPermissionsDenied. A denial therefore exits before the check below. If both permissions
     * are now held, BLE setup and the update check run with no delay.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        if (EasyPermissions.hasPermissions(this, *storagePermission)){
            //蓝牙管理
            initBleManager()
            //检查更新
            UpdateService.Builder
                    .create("YOUR_UPDATE_APP_ID",
                            "YOUR_UPDATE_APP_SECRET", "1",
                            UpdaterUtil.getVersionCode(this),
                            UpdaterUtil.getDeviceId(this))
                    .build(this)
        }
    }

    /**
     * Returns true for every permission, whatever the system would answer.
     */
    override fun shouldShowRequestPermissionRationale(permsion: String): Boolean {
        return true
    }

    /**
     * Serves both as the request made in requestLocationPermission and as the gate for BLE setup
     * and the update check.
     */
    private val storagePermission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION)

    private fun requestPermission(requestCode: Int, perms: Array<String>, tips: String) {
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(
                    this,
                    tips,
                    requestCode,
                    *perms
            )
        }
    }

    private var locationPermissions = arrayOf( Manifest.permission.ACCESS_FINE_LOCATION)
    /**
     * Requests both entries of storagePermission under request code 101, with rationale text built
     * from the app name. Nothing is requested when both are already held.
     */
    private fun requestLocationPermission() {
        requestPermission(101,storagePermission,"    为了给您带来更好的使用体验，${getString(R.string.app_name)}需要缓存相关文件，使用您的存储权限；为了更好的为您提供地图导览服务,${getString(R.string.app_name)}需要使用您的定位权限。\n    " +
                "拒绝该权限不会影响您的正常使用，拒绝后您可前往设置再次开启。")
    }

    /*********************** 退出回调 *****************************/
    override fun onBackPressedSupport() {
        // Back never leaves directly; it shows a custom exit dialog. Confirm clears stored exhibit
        // IDs, stops PushService, then kills the process, so the onDestroy cleanup does not run on
        // that path.
        val inflate = LayoutInflater.from(this).inflate(R.layout.layout_exit, null)
        val cancel = inflate.findViewById<View>(R.id.cancel) as TextView
        val confirm = inflate.findViewById<View>(R.id.confirm) as TextView
        val dialog = MaterialDialog.Builder(this)
                .customView(inflate, false)
                .show()
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        confirm.setOnClickListener {
            exhibitStatusDB.deleteAllExhibitId()
            stopService(Intent(this,PushService::class.java))
            exitProcess(0)
        }

    }
    /**
     * Undoes onCreate's registrations. bleManager needs the isInitialized check because Bluetooth
     * may have been off or permissions missing. mBleStatusReceiver is always registered in
     * onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        BleObserver.unregisterBleChangeListener(this)
        heartbeatTimer?.dispose()
        // 蓝牙未开启时 bleManager 可能尚未创建
        if (::bleManager.isInitialized) {
            bleManager.exit()
        }
        unregisterReceiver(mBleStatusReceiver)
    }
    /**************************** Ble状态监听 ****************************/
    inner class BleStatusReceiver : BroadcastReceiver() {
        /**
         * Only STATE_ON acts. Other states are ignored, as is a missing extra, which defaults to
         * ERROR.
         */
        override fun onReceive(context: Context?, intent: Intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> {
                        initBleManager()
                    }
                }
            }
        }
    }
    /**
     * These BleObserver callbacks, registered in onCreate, have empty bodies, so beacon data
     * reaching this activity is dropped here.
     */
    override fun onRawBeaconsReceived(beacons: List<Beacon>?) {

    }

    override fun onFilteredBeaconsReceived(beaconList: List<Beacon>?) {

    }

    override fun onPositioningSucceed(id: Int, rssi: Int, distance: Double) {

    }
}
