/*
 * Lets the user choose a new avatar image and upload it. onCreate shows the current avatar from
 * the server and wires the buttons. Tapping the avatar goes through the camera and storage
 * permission check, then opens the photo picker. onActivityResult keeps the chosen file in
 * mAvatarFile and previews it, and the save button uploads that file. mAvatarFile is the only
 * state shared between picking and saving, so saving before a photo is picked sends nothing.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.GlideEngine
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.jaeger.library.StatusBarUtil

import java.io.File

import kotlinx.android.synthetic.main.activity_modify_avatar.*

import okhttp3.MediaType
import okhttp3.RequestBody

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class ModifyAvatarActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Checked and requested as one set, so the picker opens only when every permission in it is
     * granted.
     */
    private val CAMERA_AND_STORAGE = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Stays null until a photo is picked in onActivityResult; modifyAvatar does nothing while it
     * is null.
     */
    private var mAvatarFile: File? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes results on to EasyPermissions, which then calls the PermissionCallbacks below and
        // reruns the @AfterPermissionGranted(123) method once all permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_avatar)

        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        titleTx.text = "编辑个人资料"
        rightBtn.text = "保存"

        backBtn.setOnClickListener { finish() }

        rightBtn.setOnClickListener {
            modifyAvatar(mAvatarFile)
        }

        // Needs a stored profile, because of the non-null assertion; the server's relative avatar
        // path is appended to BASE_URL_ORIGIN_IMG.
        loadImage(BASE_URL_ORIGIN_IMG + getUserProfile()!!.avatar)

        ivAvatar.setOnClickListener { cameraAndStorageTask() }

        EasyPhotos.preLoad(this)
    }


    private fun loadImage(image: Any?) {
        Glide.with(this)
            .load(image)
            .apply(RequestOptions.placeholderOf(R.drawable.ic_avatar_placeholder))
            .apply(RequestOptions.centerCropTransform())
            .into(ivAvatar)
    }

    private fun hasCameraAndStoragePermissions(): Boolean {
        return EasyPermissions.hasPermissions(this, *CAMERA_AND_STORAGE)
    }

    @AfterPermissionGranted(123)
    fun cameraAndStorageTask() {
        if (hasCameraAndStoragePermissions()) {
            // Have permissions, do the thing!
            openCameraAndAlbum()
        } else {
            EasyPermissions.requestPermissions(this, "为了能够正常拍照和打开相册，请允许获取相机权限和存储权限", 123, *CAMERA_AND_STORAGE)
        }
    }

    private fun openCameraAndAlbum() {
        // The 101 passed to start is the request code that onActivityResult checks.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
            .start(101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Ignores other request codes and cancelled or empty results, which keeps the current
            // preview and file.
            if (requestCode == 101 && data != null) {
                val resultPhotos: ArrayList<Photo>? = data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS)
                if (!resultPhotos.isNullOrEmpty()) {

                    // Only the first picked photo is used: its path becomes the upload file and
                    // its uri drives the preview.
                    mAvatarFile = File(resultPhotos[0].path)
                    Glide.with(this)
                        .load(resultPhotos[0].uri)
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_square_placeholder_large))
                        .apply(RequestOptions.centerCropTransform())
                        .into(ivAvatar)
                }
            }
        }
    }



    private fun modifyAvatar(photo:File?) {

        // A null photo skips everything, so no dialog appears and no request is made.
        photo?.let {
            showLoadingDialog(this)
            // The whole file is the request body, with media type multipart/form-data.
            val body: RequestBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), photo)
            // The subscriber gets this activity's lifecycle, which ties the request to the
            // screen's lifetime.
            HttpManager.modifyAvatar(HttpSubscriber(object : OnResultCallBack<String>() {

                override fun onSuccess(t: String) {
                    hideLoadingDialog()
                    showSuccessDialog(this@ModifyAvatarActivity,"修改头像成功")
                    // Closes the screen only after a successful upload; on error the user stays
                    // here and can retry.
                    finish()
                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    showErrorDialog(this@ModifyAvatarActivity,errorMsg)
                }
            }, this.lifecycle), body)

        }
    }






    /**
     * Denial is ignored; tapping the avatar again repeats the permission request.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Nothing to do here: once both are granted EasyPermissions reruns cameraAndStorageTask,
        // which opens the album.
    }


}
