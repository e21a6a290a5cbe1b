/*
 * Shows a paged list of moments, taken from the general feed or from the user's own posts
 * depending on the entry point passed in at launch, and lets logged-in users take a photo to start
 * a new post. onCreate reads the entry point, sets up the list and loads the first page.
 * Pull-to-refresh and load-more both call getMoment, which uses the shared offset mSkip; only the
 * success callbacks advance that offset. Taking a photo goes from the button to a login check,
 * then cameraTask's permission check, then the EasyPhotos camera, and onActivityResult hands the
 * result to MomentPostActivity.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.MomentAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.MomentBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_moment.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.IOException

/**
 * The class implements PermissionCallbacks so EasyPermissions can report request results to it;
 * both callbacks are empty, and a granted request re-runs cameraTask through its annotation
 * instead.
 */
class MomentActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private lateinit var mAdapter: MomentAdapter

    /**
     * Page size sent as take on every request.
     */
    private val mTake = 10
    /**
     * Offset of the next page, equal to the number of items received since the last reset to 0.
     */
    private var mSkip = 0

    private lateinit var mPhotoPath: String

    /**
     * Entry point, either FROM_HOME or FROM_MINE; it picks the endpoint in getMoment and hides the
     * camera button for FROM_MINE.
     */
    var mFrom = 0

    companion object {
        /**
         * 启动本页面
         * */
        fun start(context: Context, from: Int) {
            // The entry point travels as an Int extra under FROM_ACTIVITY and is read back in
            // onCreate.
            context.startActivity<MomentActivity>(FROM_ACTIVITY to from)
        }

        /**
         * 来自
         * */
        const val FROM_ACTIVITY = "MomentPostActivity:FROM"

        /**
         * 入口：首页
         * */
        const val FROM_HOME = 1

        /**
         * 入口：我的
         * */
        const val FROM_MINE = 2

        /**
         * 拍摄照片返回到发帖页面的key
         * */
        const val EXTRA_TAKE_PHOTO = "MomentPostActivity:TAKE_PHOTO"

        /**
         * 拍照保存的位置
         * */
        val DIR_TAKE_PHOTO =
            Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES

        const val PHOTO_FILE_NAME = "photo.jpg"

        const val RC_CAMERA_STORAGE_PERM = 123

        const val RC_TAKE_PHOTO = 124
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment)

        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)

        backBtn.setOnClickListener {
            finish()
        }
        titleTx.text = "随手拍"

        btnTakePhoto.setOnClickListener {
            if (isLogin()){
                cameraTask()
            } else{
                startActivity<LoginActivity>()
            }
        }

        // When the extra is absent this falls back to FROM_HOME; a value other than 1 or 2 matches
        // neither branch in getMoment, so no request is sent.
        mFrom = intent.getIntExtra(FROM_ACTIVITY, FROM_HOME)
        if (mFrom == FROM_MINE){
            btnTakePhoto.visibility = View.GONE
        }

        rv.layoutManager = LinearLayoutManager(this)
        (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        mAdapter = MomentAdapter(R.layout.item_moment, ArrayList())
        rv.adapter = mAdapter

        // The adapter shows this layout while it holds no items.
        mAdapter.setEmptyView(R.layout.layout_no_moment)

        // Retry passes the current mSkip, so after a failed later page it asks for that same page
        // again.
        retryTx.setOnClickListener { getMoment(mSkip, mTake) }

        getMoment(mSkip, mTake)

        refreshLayout.setOnRefreshListener {
            // Resetting to 0 makes onSuccess take its skip == 0 branch, which replaces the list
            // instead of appending to it.
            mSkip = 0
            getMoment(mSkip, mTake)
            it.finishRefresh()
        }

        refreshLayout.setOnLoadMoreListener {
            // Continues from the accumulated offset. For example, a first page of 10 items sets
            // mSkip to 10, so this asks for skip 10, take 10.
            getMoment(mSkip, mTake)
            it.finishLoadMore()
        }

    }

    private val CAMERA_AND_STORAGE =
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun hasCameraAndStoragePermissions(): Boolean {
        // The spread operator passes the array as the vararg permission list.
        return EasyPermissions.hasPermissions(this, *CAMERA_AND_STORAGE)

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets EasyPermissions run the callbacks and any
        // @AfterPermissionGranted method for this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Once both permissions are granted for RC_CAMERA_STORAGE_PERM, EasyPermissions calls this
     * method again, so the camera opens without a second tap.
     */
    @AfterPermissionGranted(RC_CAMERA_STORAGE_PERM)
    fun cameraTask() {
        if (hasCameraAndStoragePermissions()) {
            takePhoto()
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                this, "为了能够正常拍照，请允许获取相机权限",
                RC_CAMERA_STORAGE_PERM, *CAMERA_AND_STORAGE
            )
        }
    }

    private fun takePhoto() {
        // The photo comes back through onActivityResult under RC_TAKE_PHOTO.
        EasyPhotos.createCamera(this, true)
            .setFileProviderAuthority(getString(R.string.authorities))
            .start(RC_TAKE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled captures and other request codes are ignored. On success the post screen opens
        // even if no photo path can be read.
        if (requestCode == RC_TAKE_PHOTO && resultCode == RESULT_OK) {
            val intent = Intent(this, MomentPostActivity::class.java)
            data?.let { result ->
                val resultPhotos = result.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)
                if (!resultPhotos.isNullOrEmpty()) {
                    // Only the first returned photo's path is forwarded.
                    intent.putExtra(EXTRA_TAKE_PHOTO, resultPhotos[0].path)
                }
            }
            startActivity(intent)
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        val defaultImage = File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME)
        // Create the parent directory
        if (!defaultImage.parentFile.exists()) {
            defaultImage.parentFile.mkdirs()
        }

        if (defaultImage.exists()) {
            defaultImage.delete()
        } else {
            defaultImage.createNewFile()
        }

        mPhotoPath = defaultImage.absolutePath
        return defaultImage
    }

    /**
     * The list or the error layout is shown depending on connectivity, a loading dialog is raised,
     * and then the endpoint that matches mFrom is called.
     */
    private fun getMoment(skip: Int, take: Int) {

        // 没有网络时显示错误布局
        if (isConnected()) {
            rv.visibility = View.VISIBLE
            errorLayout.visibility = View.GONE
        } else {
            rv.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
        }

        showLoadingDialog(this)

        if (mFrom == FROM_HOME)
            HttpManager.getMoment(HttpSubscriber(object : OnResultCallBack<List<MomentBean>>() {
                override fun onSuccess(t: List<MomentBean>) {
                    hideLoadingDialog()
                    // Example: with mSkip at 10, a page of 4 moves it to 14, and the next
                    // load-more asks for skip 14.
                    mSkip += t.size
                    // This checks the skip captured when the request was made, not mSkip, which
                    // this callback has just changed.
                    if (skip == 0)
                        mAdapter.setNewInstance(t.toMutableList())
                    else
                        mAdapter.addData(t.toMutableList())

                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    // On error mSkip is left as it was, so a retry or load-more asks for the same
                    // offset.
                    toast(errorMsg)
                }

            }, lifecycle), skip, take)

        if (mFrom == FROM_MINE)
           // The same paging logic applies against the user's own posts. Since mFrom holds one
           // value, at most one of the two requests runs.
           HttpManager.getMyMoment(HttpSubscriber(object : OnResultCallBack<List<MomentBean>>() {
                override fun onSuccess(t: List<MomentBean>) {
                    hideLoadingDialog()
                    mSkip += t.size
                    if (skip == 0)
                        mAdapter.setNewInstance(t.toMutableList())
                    else
                        mAdapter.addData(t.toMutableList())

                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    toast(errorMsg)
                }

            }, lifecycle), skip, take)
    }

    /**
     * No handling here: a denied request simply ends and the camera does not open.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

}
