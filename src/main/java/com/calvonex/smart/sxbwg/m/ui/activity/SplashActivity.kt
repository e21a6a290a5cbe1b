/*
 * Shows a launch video and then moves the user on to the main screen, with a privacy consent
 * dialog and a permission check on the way. When the video finishes, or the user taps the time
 * label, the flow runs once. It shows the consent dialog if agreePrivate is false, and otherwise
 * requests permissions. Accepting the dialog also triggers the permission request. A grant,
 * whether already held or just given, opens MainActivity and closes this screen. Refusing the
 * dialog or denying the permission ends the process.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.App
import com.calvonex.smart.sxbwg.m.base.agreePrivate
import com.calvonex.smart.sxbwg.m.base.urlPrivate
import com.calvonex.smart.sxbwg.m.base.urlService
import com.calvonex.smart.sxbwg.m.view.FullScreenVideoView
import com.jaeger.library.StatusBarUtil
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder

import kotlinx.android.synthetic.main.activity_splash.*

import org.jetbrains.anko.startActivity

import pub.devrel.easypermissions.EasyPermissions

import kotlin.system.exitProcess

class SplashActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Any denial ends the whole process, so the app cannot go past this screen without the
     * permission.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        exitProcess(0)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        permissionGranted(requestCode, perms.size)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system result to EasyPermissions, which then calls back into
        // onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private var permissions = arrayOf(Manifest.permission.INTERNET)
    private fun requestPermission(requestCode: Int, perms: Array<String>, tips: String) {
        // If everything is already granted, it goes straight to the grant path without showing any
        // system prompt; otherwise the tips text is shown as the request rationale.
        if (EasyPermissions.hasPermissions(this, *perms)) {
            permissionGranted(requestCode, perms.size)
        } else {
            EasyPermissions.requestPermissions(this, tips, requestCode, *perms)
        }
    }

    /**
     * Both arguments are ignored, so any grant leads directly to the home screen.
     */
    private fun permissionGranted(requestCode: Int, grantedSize: Int) {
        goHome()
    }

    private fun goHome() {
        startActivity<MainActivity>()
        // Finishing the activity means pressing back from MainActivity does not return to the
        // splash video.
        finish()
    }


    private fun requestPermission() {
        requestPermission(
            0, permissions,
            "为了更好的为您服务" + getString(R.string.app_name) + "需要使用您的存储权限"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)

        mVideoView.play(R.raw.launcher)

        mVideoView.setOnCompleteListener(object : FullScreenVideoView.OnCompleteListener {
            override fun onComplete() {
                // isFirst makes sure the consent or permission step starts only once, even if the
                // video ends and the user also taps the time label.
                if (isFirst) {
                    isFirst = false
                    if (!agreePrivate) {
                        showPrivateDialog()
                    } else {
                        requestPermission()
                    }

                } else {
                    return
                }

            }
        })



        // Lets the user skip the video. It shares the isFirst guard with the completion listener,
        // so whichever comes first starts the flow.
        tv_time.setOnClickListener {
            if (isFirst) {
                isFirst = false
                if (!agreePrivate) {
                    showPrivateDialog()
                } else {
                    requestPermission()
                }
            } else {
                return@setOnClickListener
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Frees the video player when the screen goes away.
        mVideoView.release()

    }

    private var isFirst = true
    private fun showPrivateDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.dialog_private)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog?) {

                    val tvContent = holder.getView<TextView>(R.id.tvContent)
                    // The marker strings looked up below must appear in this text exactly as
                    // written. If one is missing, indexOf returns -1 and setSpan rejects the
                    // range.
                    val text = "感谢您信任并使用示例场馆导览APP。\n请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向您提供语音导览、地图导览、文创展示和问卷调查等服务，我们需要收集您的设备信息、操作日志等信息。您可以在“设置”中查看。\n您可阅读《服务协议》和《隐私政策》使用规则，了解详细信息。如您同意，请点击“同意”开始接受我们的服务。"
                    val sb = SpannableString(text)

                    //获取span的位置
                    val start = sb.indexOf("《隐私政策》")
                    // indexOf returns the first match. The earlier mention uses curly quotes
                    // rather than book-title marks, so start lands on the final 《隐私政策》, and the
                    // span covers just those 6 characters.
                    val end = sb.indexOf("使用规则")

                    val serviceStart=sb.indexOf("《服务协议》")
                    // The service span ends where 和《隐私政策》 begins, so it covers exactly the 6
                    // characters of 《服务协议》.
                    val serviceEnd=sb.indexOf("和《隐私政策》")
                    //设置span的样式
                    sb.setSpan(
                        ForegroundColorSpan(Color.parseColor("#E4B165")), start,
                        end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    sb.setSpan(
                        ForegroundColorSpan(Color.parseColor("#E4B165")), serviceStart,serviceEnd,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    sb.setSpan(MyClickableSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    sb.setSpan(ServiceClickableSpan(), serviceStart,
                        serviceEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


                    // Without LinkMovementMethod, the ClickableSpans would never receive taps; the
                    // transparent highlight hides the pressed-state background.
                    tvContent.movementMethod = LinkMovementMethod.getInstance()
                    tvContent.text = sb
                    tvContent.highlightColor =
                        resources.getColor(android.R.color.transparent)

                    holder.getView<TextView>(R.id.tvNo).setOnClickListener {
                        dialog?.dismiss()
                        // Declining consent closes the dialog and ends the process.
                        exitProcess(0)
                    }
                    holder.getView<TextView>(R.id.tvSure).setOnClickListener {
                        // Agreeing starts the permission request, records agreePrivate, and only
                        // then runs App's initialisers.
                        requestPermission()
                        dialog?.dismiss()
                        agreePrivate = true
                        with(App.instance) {
                            initUm()
                            initTbsX5()
                            initTaoBao()
                        }
                    }
                }
            })
            .setDimAmount(0.5f)
            .setOutCancel(false)
            .show(supportFragmentManager)
    }

    /*点击弹窗中的隐私政策，跳转到隐私协议界面*/
    inner class MyClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            startActivity<CommonWebActivity>(WebActivity.URL to urlPrivate,WebActivity.TITLE to "示例场馆导览APP隐私政策")

        }

        /**
         * The empty override skips ClickableSpan's default link color and underline, so only the
         * ForegroundColorSpan styling shows.
         */
        override fun updateDrawState(ds: TextPaint) {
        }
    }

    inner class ServiceClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            // Opens CommonWebActivity with the service agreement URL and title, using the extras
            // keys defined on WebActivity.
            startActivity<CommonWebActivity>(WebActivity.URL to urlService,WebActivity.TITLE to "服务协议")

        }
        override fun updateDrawState(ds: TextPaint) {
        }
    }


}
