/*
 * Lets the user write a short text and attach images, then posts them as a moment. Images come
 * from a path extra in the starting intent, which is compressed first, or from the EasyPhotos
 * camera and album picker, which opens only once camera and storage permissions are granted. mList
 * holds the local files that ImageSelectAdapter shows. send uploads those files one at a time, and
 * each success callback appends the returned URL to mImageUrlList. When every file has a URL,
 * sendMoment posts the description together with all the URLs.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.ImageSelectAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_moment_post.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class MomentPostActivity : BaseActivity(), EasyPermissions.PermissionCallbacks, TextWatcher {
    companion object {
        const val RC_CAMERA_STORAGE_PERM = 123
        /**
         * Request code for the EasyPhotos screen; onActivityResult ignores results carrying any
         * other code.
         */
        const val REQUEST_CODE_CHOOSE = 100
    }

    private val CAMERA_AND_STORAGE = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private val mList = mutableListOf<File>() //显示的图片列表

    /**
     * URLs returned by the upload call, in mList order. Uploads run strictly one after another, so
     * index i holds the URL of mList[i].
     */
    private val mImageUrlList = mutableListOf<String>()

    private lateinit var mImageSelectAdapter: ImageSelectAdapter

    private val TAG = "MomentPostActivity"

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * The counter is rebuilt from the whole field text on each edit, so a 17-character text shows
     * "17/200". This method only displays the limit.
     */
    override fun afterTextChanged(s: Editable?) {
        val edt = etContent.text.toString()
        if (edt.isEmpty()) {
            limitTextView.text = "0/200"
        } else {
            val count = edt.length
            limitTextView.text = "$count/200"
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls the PermissionCallbacks and the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment_post)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer);
        backBtn.setOnClickListener { finish() }
        titleTx.text = "随手拍"
        rightBtn.text = "发送"
        rightBtn.setOnClickListener { send() }
        etContent.addTextChangedListener(this)
        rvImage.layoutManager = GridLayoutManager(this, 3)
        // The adapter is given mList itself, so adding to mList and then notifying the adapter
        // refreshes the grid.
        mImageSelectAdapter = ImageSelectAdapter(this, mList)
        mImageSelectAdapter.setOnAddClickListener { cameraAndStorageTask() }//添加照片
        rvImage.adapter = mImageSelectAdapter;
        // Runs after the adapter is assigned because the compression callback notifies
        // mImageSelectAdapter, and reading that lateinit field earlier would throw.
        getExtraDataFromMomentActivity()
    }

    private fun hasCameraAndStoragePermissions(): Boolean {
        return EasyPermissions.hasPermissions(this, *CAMERA_AND_STORAGE)
    }

    @AfterPermissionGranted(RC_CAMERA_STORAGE_PERM)
    fun cameraAndStorageTask() {
        if (hasCameraAndStoragePermissions()) {
            openCameraAndAlbum()
        } else {
            EasyPermissions.requestPermissions(this, "为了能够正常拍照和打开相册，请允许获取相机权限和存储权限", RC_CAMERA_STORAGE_PERM, *CAMERA_AND_STORAGE)
        }
    }

    private fun openCameraAndAlbum() {
        EasyPhotos.createCamera(this, true)
                .setFileProviderAuthority(getString(R.string.authorities))
                .start(REQUEST_CODE_CHOOSE)
    }

    private fun getExtraDataFromMomentActivity() {
        val path = intent.getStringExtra(MomentActivity.EXTRA_TAKE_PHOTO)
        if (path != null) {
            // Luban leaves files smaller than 100 KB as they are and writes compressed output into
            // cacheDir. Only a successful result is added to the grid.
            Luban.with(this)
                .load(File(path))
                .ignoreBy(100)
                .setTargetDir(cacheDir.absolutePath)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File) {
                        mList.add(file)
                        mImageSelectAdapter.notifyDataSetChanged()
                    }

                    override fun onError(e: Throwable?) {
                    }
                }).launch()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only picker results that are OK and carry data; a cancelled pick leaves mList
        // unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK && data != null) {
            val selectedPhotos = data.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)
            if (selectedPhotos != null && selectedPhotos.isNotEmpty()) {
                // Picked photos are appended by path after any files that are already there,
                // including the one from the intent.
                for (photo in selectedPhotos)
                    mList.add(File(photo.path))
                mImageSelectAdapter.notifyItemRangeChanged(mList.size - 1,mList.size)//通知适配器局部刷新
            }
        }
    }

    /**
     * Each call uploads one file as a multipart body, and its success starts the next file, so the
     * chain moves through mList in order.
     */
    private fun uploadPhoto(photo: File) {
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), photo)
        val onResultCallBack = object : OnResultCallBack<String>() {
            override fun onSuccess(t: String) {
                mImageUrlList.add(t)
                // The next index is the number of URLs collected so far. With three files, the
                // first success gives size 1, which is less than 3, so mList[1] is uploaded next;
                // the third success gives size 3, so sendMoment runs.
                if (mImageUrlList.size < mList.size) {
                    uploadPhoto(mList[mImageUrlList.size])
                } else {
                    sendMoment()
                }
            }

            // A failure ends the chain. The URLs collected so far stay in mImageUrlList until the
            // next send clears them, and code 405 sends the user to the login screen.
            override fun onError(code: Int, errorMsg: String) {
                Log.e(TAG,errorMsg)
                hideLoadingDialog()
                if (code==405) {
                    toast("登录已过期，请重新登录")
                    startActivity<LoginActivity>()
                }
            }
        }

        val httpSubscriber = HttpSubscriber(onResultCallBack, lifecycle)
        HttpManager.uploadMomentPhoto(httpSubscriber, requestFile)
    }

    private fun sendMoment() {
        val desc = etContent.text.toString()
        val onResultCallBack = object : OnResultCallBack<Int>() {
            // Only a result of 1 shows the success dialog and closes the screen; any other value
            // just hides the loading dialog.
            override fun onSuccess(t: Int) {
                hideLoadingDialog()
                if (t == 1) {
                    showSuccessDialog(this@MomentPostActivity, "提交成功\n等待后台审核")
                    finish()
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@MomentPostActivity, errorMsg)
                if (code==405)
                    startActivity<LoginActivity>()
            }
        }
        val httpSubscriber = HttpSubscriber(onResultCallBack, lifecycle)
        HttpManager.sendMoment(httpSubscriber, desc, *mImageUrlList.toTypedArray())
    }

    private fun send() {
        // At least one image is required; without one, only an error dialog is shown.
        if (mList.isNotEmpty()) {
            showLoadingDialog(this)
            // A new attempt uploads every file again, so results of a failed one are dropped.
            mImageUrlList.clear()
            uploadPhoto(mList[0])
        } else {
            showErrorDialog(this, "无法提交，请确定上传图片后再点击发送按钮!")
        }
    }
}
