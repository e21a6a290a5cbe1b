/*
 * Runs a screen that either signs a user in or registers a new account, switching between the two
 * forms with a tab group. Email login and registration are checked locally, then sent through
 * HttpManager; registration first calls judgeMail and only calls userRegister from its success
 * callback. WeChat login first fetches the user's platform info through UMShareAPI, and
 * umAuthListener passes it on to HttpManager.thirdLogin. Each successful path calls setApiToken
 * and then AccountTool.writeLoginMember with a UserProfile. The TARGET extra is read in onCreate
 * and used only after a login succeeds, to open the screen it names.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.setApiToken
import com.calvonex.smart.sxbwg.m.bean.LoginResultItem
import com.calvonex.smart.sxbwg.m.bean.UserProfile
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.AccountTool
import com.calvonex.smart.sxbwg.m.utils.RegexTool
import com.jaeger.library.StatusBarUtil
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import android.content.Intent
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_login.*
import me.yokeyword.fragmentation.SupportHelper
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key whose value is a class name, later passed trimmed to
         * Intent.setClassName.
         */
        val TARGET = "LoginActivity:TARGET"
    }

    /**
     * Child indices used for displayedChild: 0 for the login form, 1 for the registration form.
     */
    private var login = 0
    private val register = 1
    var target: String? = null


    /**
     * If the inserted text contains any space, the whole insertion is dropped, not only the space:
     * pasting "ab c" inserts nothing. Returning null keeps the input as typed.
     */
    var filter = InputFilter { source, start, end, dest, dstart, dend ->
        val pattern = Pattern.compile(" ")
        val matcher = pattern.matcher(source.toString())
        if (matcher.find()) {
            return@InputFilter ""
        } else {
            return@InputFilter null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        StatusBarUtil.setTransparent(this)
        // Null when the extra is absent, and then startTargetActivity opens nothing.
        target = intent.getStringExtra(TARGET)

        ivBack.setOnClickListener { finish() }

        // Tapping outside the fields hides the soft keyboard.
        rootView.setOnClickListener { SupportHelper.hideSoftInput(rootView) }

        // Each tab shows its own underline, hides the other and switches the displayed child.
        rg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                //登录
                R.id.rbLogin -> {
                    lineLogin.visibility = View.VISIBLE
                    lineRegister.visibility = View.GONE
                    va.displayedChild = login
                }
                //注册
                R.id.rbRegister -> {
                    lineRegister.visibility = View.VISIBLE
                    lineLogin.visibility = View.GONE
                    va.displayedChild = register
                }
            }
        }

        //不能录入空格
        etPasswordRegister.filters = arrayOf(filter)

        tvFindPwd.setOnClickListener {
            startActivity<FindPasswordActivity>()
        }

        btnLogin.setOnClickListener {
            login()
        }

        btnRegister.setOnClickListener {
            register()
        }

        tvWeixin.setOnClickListener {
            // When WeChat is missing, checkIsInstall shows a toast and returns false, so no
            // authorization starts.
            if (checkIsInstall(SHARE_MEDIA.WEIXIN)) {
                doThirdPartLogin(SHARE_MEDIA.WEIXIN)
            }
        }

    }


    /**
     * The checks run in order, so only the first failure is shown as a toast. The loading dialog
     * is hidden in both callbacks before the result is handled.
     */
    private fun login() {
        val account = etAccountLogin.text.toString()
        val password = etPasswordLogin.text.toString()

        when {
            account.isBlank() -> toast("请填写邮箱号")
            password.isBlank() -> toast("请填写密码")
            else -> {
                showLoadingDialog(this)
                HttpManager.login(HttpSubscriber(object : OnResultCallBack<UserProfile>() {

                    override fun onSuccess(item: UserProfile) {
                        hideLoadingDialog()
                        onLoginSuccess(item)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        hideLoadingDialog()
                        showErrorDialog(this@LoginActivity, errorMsg)
                    }

                }, lifecycle), account, password)
            }
        }
    }

    /**
     * Adds a RegexTool.isPassword format check after the blank checks. No loading dialog is shown
     * during the mail check.
     */
    private fun register() {
        val account = etAccountRegister.text.toString()
        val password = etPasswordRegister.text.toString()

        when {
            account.isBlank() -> toast("请填写邮箱号")
            password.isBlank() -> toast("请填写密码")
            !RegexTool.isPassword(password) -> toast("用户密码格式有误，请重新输入！")
            else -> {
                HttpManager.judgeMail(HttpSubscriber(object : OnResultCallBack<String>(){
                    override fun onError(code: Int, errorMsg: String) {
                        showErrorDialog(this@LoginActivity, errorMsg)
                    }

                    override fun onSuccess(item: String) {
                        // Reads the fields again instead of using the locals, so any text edited
                        // during the mail check is what gets registered.
                        doRegister(etAccountRegister.text.toString(), etPasswordRegister.text.toString())
                    }

                }, lifecycle),1,etAccountRegister.text.toString())
            }
        }
    }

    /**
     * Registers with both ages sent as 0. On success it stores the session, then opens AgeActivity
     * and closes this screen.
     */
    private fun doRegister(account: String, password: String) {
        showLoadingDialog(this)
        HttpManager.userRegister(HttpSubscriber(object : OnResultCallBack<LoginResultItem>() {

            @SuppressLint("CheckResult")
            override fun onSuccess(item: LoginResultItem) {
                hideLoadingDialog()
                showSuccessDialog(this@LoginActivity, "注册成功")
                // The token is set before the profile is written, so later requests carry the new
                // token.
                setApiToken(item.api_token)

                // The response has no avatar or other fields, so those slots stay empty strings.
                val user = UserProfile(
                        item.uid,
                        "",
                        item.username,
                        "",
                        item.api_token,
                        "",
                        ""
                )
                AccountTool.writeLoginMember(user, true)

                // RESULT_REGISTER is the same result code onActivityResult checks together with
                // REQUEST_REGISTER.
                setResult(AgeActivity.RESULT_REGISTER, intentFor<LoginActivity>())

                startActivity<AgeActivity>()

                finish()
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@LoginActivity, errorMsg)
            }

        }, lifecycle), pwd = password, email = account, selfAge = 0, childAge = 0)
    }

    /**
     * 规定如果打开此Activity的时候有带TARGET参数，结束此Activity后会跳转到Target参数指定的Activity，若无参数则回退
     */
    fun startTargetActivity(intent: Intent) {
        // With no target this starts nothing, and the finish in onLoginSuccess just goes back.
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and
        // removes the activities above it.
        if (!this.target.isNullOrEmpty()) {
            intent.setClassName(this, this.target!!.trim())
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    /**
     * The result comes back asynchronously through umAuthListener, which starts with onStart
     * showing the loading dialog.
     */
    private fun doThirdPartLogin(type: SHARE_MEDIA) {
        val config  = UMShareConfig()
        config.isNeedAuthOnGetUserInfo = true

        val umShareAPI = UMShareAPI.get(this)
        umShareAPI.setShareConfig(config)
        umShareAPI.getPlatformInfo(this, type, umAuthListener)
    }

    private fun checkIsInstall(type: SHARE_MEDIA): Boolean {
        val isInstalled = UMShareAPI.get(this).isInstall(this, type)
        if (!isInstalled) {
            toast("应用未安装")
        }
        return isInstalled
    }

    /**
     * The dialog shown in onStart is hidden here on error or cancel, and in the thirdLogin
     * callbacks after completion.
     */
    private val umAuthListener = object : UMAuthListener {

        override fun onStart(platform: SHARE_MEDIA) {
            showLoadingDialog(this@LoginActivity)
        }

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {

            // Missing keys become empty strings, so thirdLogin is still called with empty values.
            val openId = data["uid"] ?: ""
            val name = data["name"] ?: ""
            val iconUrl = data["iconurl"] ?: ""
            onThirdLoginComplete(openId, platform, name, iconUrl)
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            toast("登录异常")
            hideLoadingDialog()
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            toast("取消登录")
            hideLoadingDialog()
        }
    }

    /**
     * Any platform other than WEIXIN maps to "qq".
     */
    private fun getThirdLoginTypeParam(type: SHARE_MEDIA): String {
        return when (type) {
            SHARE_MEDIA.WEIXIN -> "wx"
            else -> "qq"
        }
    }

    /**
     * The name and avatar sent, and stored in the profile, come from the platform. Only uid and
     * token come from the server.
     */
    private fun onThirdLoginComplete(openId: String, type: SHARE_MEDIA, name: String, avatarPath: String) {
        HttpManager.thirdLogin(HttpSubscriber(object : OnResultCallBack<LoginResultItem>() {

            @SuppressLint("CheckResult")
            override fun onSuccess(item: LoginResultItem) {
                hideLoadingDialog()

                var user = UserProfile(
                        item.uid,
                        "",
                        name,
                        avatarPath,
                        item.api_token,
                        "",
                        ""
                )
                onLoginSuccess(user)
                // A new account, marked by "1", goes on to AgeActivity after the normal login path
                // has already called finish.
                if (item.is_register == "1")
                    startActivity<AgeActivity>()
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@LoginActivity, errorMsg)
            }
        }, lifecycle),
                openId = openId,
                b_from = getThirdLoginTypeParam(type),
                name = name,
                avatarPath = avatarPath)
    }


    /**
     * The order is token, then stored profile, then target screen, then finish, so the target
     * opens with the session already saved.
     */
    private fun onLoginSuccess(item: UserProfile) {
        showSuccessDialog(this, "登录成功")

        setApiToken(item.api_token)

        AccountTool.writeLoginMember(item, true)
        startTargetActivity(intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the Umeng SDK so that the authorization started in
        // doThirdPartLogin can reach umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        // Closes this screen when AgeActivity reports that registration is done.
        if (requestCode == AgeActivity.REQUEST_REGISTER && resultCode == AgeActivity.RESULT_REGISTER) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the SDK resources held for this activity.
        UMShareAPI.get(this).release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the SDK save its own state along with the activity's.
        UMShareAPI.get(this).onSaveInstanceState(outState)
    }
}
