/*
 * Lets the signed-in user view and edit a profile: avatar, nickname, their own age and a child's
 * age, plus a logout button. The profile is fetched from the server in each onResume, so changes
 * made in the avatar and nickname screens show on return. Age choices are fetched on each tap and
 * offered in a BottomDialog. The chosen age_id is kept in the tag of tvAge or tvChildAge. That tag
 * is the state shared by showDialog (writes it), getUsrInfo (leaves the text alone when it is set)
 * and modifyAge (sends it). Each request uses an HttpSubscriber tied to this activity's lifecycle.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.AgeListBean
import com.calvonex.smart.sxbwg.m.bean.UserProfile
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.AccountTool
import com.calvonex.smart.sxbwg.m.widgets.BottomDialog
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_user_info.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class UserInfoActivity : BaseActivity() {

    /**
     * Selects which age list is shown and which TextView a pick updates. Any other value would
     * show the child list, but a click would then update nothing.
     */
    val SELF = 1
    val CHILD = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)

        titleTx.text = "编辑个人资料"
        rightBtn.text = "保存"

        backBtn.setOnClickListener {
            finish()
        }

        // Save only sends the picked age ids, since avatar and nickname are saved from their own
        // screens.
        rightBtn.setOnClickListener {
            modifyAge()
        }

        btnAvatar.setOnClickListener {
            startActivity<ModifyAvatarActivity>()
        }

        btnNickname.setOnClickListener {
            startActivity<ModifyNicknameActivity>()
        }

        btnAge.setOnClickListener {
            getAgeList(SELF)
        }

        btnChildAge.setOnClickListener {
            getAgeList(CHILD)
        }

        // On success the local account is cleared through AccountTool.logout and the screen
        // closes. On failure only a toast shows and the user stays signed in.
        btnLogout.setOnClickListener {
            showLoadingDialog(this)
            HttpManager.logout(HttpSubscriber(object :
                OnResultCallBack<List<String>>() {
                override fun onSuccess(t: List<String>) {
                    hideLoadingDialog()
                    AccountTool.logout(this@UserInfoActivity)
                    finish()
                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    toast("退出登录失败，请稍后重试")
                }
            }, lifecycle))
        }
    }

    /**
     * Loading here, not in onCreate, covers both the first display and every return from
     * ModifyAvatarActivity or ModifyNicknameActivity.
     */
    override fun onResume() {
        super.onResume()
        getUsrInfo()
    }

    private fun getUsrInfo() {
        showLoadingDialog(this)
        HttpManager.getUserInfo(HttpSubscriber(object :
            OnResultCallBack<UserProfile>() {
            override fun onSuccess(t: UserProfile) {
                hideLoadingDialog()
                // The avatar field is a path appended to BASE_URL_ORIGIN_IMG. The image is
                // circle-cropped, with a placeholder shown while it loads.
                Glide.with(this@UserInfoActivity)
                    .load(BASE_URL_ORIGIN_IMG + t.avatar)
                    .apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_avatar_placeholder))
                    .into(ivAvatar)
                tvNickname.text = t.nickname
                // An age picked here and not saved yet stays shown, since its id is what save sends.
                if (tvAge.tag == null) tvAge.text = t.self_age
                if (tvChildAge.tag == null) tvChildAge.text = t.child_age

                // Stores the freshly fetched profile through AccountTool, so the locally kept
                // member data follows the server after each load.
                AccountTool.writeLoginMember(t, true)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                toast(errorMsg)
            }

        }, lifecycle))
    }

    /**
     * Shows no loading dialog. On failure it logs only when the tag is loggable at ERROR, and
     * always shows an error dialog.
     */
    private fun getAgeList(type: Int) {
        HttpManager.getAgeList(HttpSubscriber(object :
            OnResultCallBack<AgeListBean>() {
            override fun onSuccess(response: AgeListBean) {
                showDialog(response, type)
            }

            override fun onError(code: Int, errorMsg: String) {
                if (Log.isLoggable(loggerTag, Log.ERROR)) {
                    Log.e(loggerTag, errorMsg)
                }
                showErrorDialog(this@UserInfoActivity, errorMsg)
            }

        }, lifecycle))
    }

    /**
     * A click position indexes audlt_list or child_list directly, so the string lists must match
     * those lists in order. For example, picking the third self item stores audlt_list[2].age_id
     * in tvAge.tag.
     */
    private fun showDialog(data: AgeListBean, type: Int) {
        val items = if (type == SELF) {
            data.getSelfStrings()
        } else {
            data.getChildStrings()
        }

        BottomDialog.create(supportFragmentManager)
            .setOnItemClickListener { pos: Int, item: String ->
                if (type == SELF) {
                    tvAge.tag = data.audlt_list[pos].age_id
                    tvAge.text = item
                } else if (type == CHILD) {
                    tvChildAge.tag = data.child_list[pos].age_id
                    tvChildAge.text = item
                }
            }
            .setData(items)
            .show()
    }

    private fun modifyAge() {
        // An unpicked age has a null tag and becomes an empty string here.
        val ageId = tvAge.tag ?: ""
        val childAgeId = tvChildAge.tag ?: ""

        // If neither age was picked, no request is made and the screen closes at once.
        if (ageId.toString().isEmpty() && childAgeId.toString().isEmpty()) {
            showSuccessDialog(this, "保存成功")
            finish()
        } else {
            showLoadingDialog(this)
            // Both ids are sent, so picking only a child age sends an empty self id. The three
            // trailing arguments are always empty strings. On success the screen stays open and
            // the tags stay set, so later reloads keep showing the picked text.
            HttpManager.modifyAge(HttpSubscriber(object :
                OnResultCallBack<String>() {
                override fun onSuccess(t: String) {
                    hideLoadingDialog()
                    showSuccessDialog(this@UserInfoActivity, "修改年龄成功")
                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    showErrorDialog(this@UserInfoActivity, errorMsg)
                }
            }, lifecycle), ageId.toString(), childAgeId.toString(), "", "", "")
        }
    }
}
