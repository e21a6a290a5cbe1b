/*
 * Builds the account tab. It inflates the layout, points each entry at a screen, and shows either
 * the nickname or the login prompt depending on login state. Entries that need an account go
 * through toLoginWithTarget, which either starts the screen or sends the same extras to
 * LoginActivity. Each time the fragment becomes visible, it fetches the profile. On success it
 * stores the profile and fills the header through onLogin; a 405 error clears the account and
 * resets the header through onLogout.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.base.URL_XUZHI
import com.calvonex.smart.sxbwg.m.bean.UserProfile
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.activity.CollectionActivity
import com.calvonex.smart.sxbwg.m.ui.activity.JoinUsV2Activity
import com.calvonex.smart.sxbwg.m.ui.activity.LoginActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MomentActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MsgActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MyCommentActivity
import com.calvonex.smart.sxbwg.m.ui.activity.QuestionnaireActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SettingsActivity
import com.calvonex.smart.sxbwg.m.ui.activity.UserInfoActivity
import com.calvonex.smart.sxbwg.m.ui.activity.VisitTrackActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.utils.AccountTool
import kotlinx.android.synthetic.main.fragment_me.*
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity

class MeFragment : BaseFragment() {

    /**
     * Log tag used only when refreshUserInfo gets a non-405 error.
     */
    private val TAG = "MeFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_me, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The message, footprint, collection, comment and photo entries use toLoginWithTarget; the
        // other entries open their screens without a login check.
        tvMsg.setOnClickListener {
            toLoginWithTarget(MsgActivity::class.java.name, MsgActivity::class.java)
        }

        tvFootprint.setOnClickListener {
            toLoginWithTarget(VisitTrackActivity::class.java.name, VisitTrackActivity::class.java)
        }

        tvCollection.setOnClickListener {
            toLoginWithTarget(CollectionActivity::class.java.name, CollectionActivity::class.java)
        }

        // isLogin is read at click time, so the avatar opens the profile editor or the login
        // screen depending on the state at that moment.
        ivAvatar.setOnClickListener {
            if (isLogin) {
                requireActivity().startActivity<UserInfoActivity>()
            } else {
                requireActivity().startActivity<LoginActivity>()
            }
        }

        tvVisitGuide.setOnClickListener {
            requireActivity().startActivity<WebActivity>(
                WebActivity.URL to URL_XUZHI,
                WebActivity.TITLE to "参观指南"
            )
        }

        tvToLogin.setOnClickListener { requireActivity().startActivity<LoginActivity>() }

        tvJoinUs.setOnClickListener { requireActivity().startActivity<JoinUsV2Activity>() }

        tvMyTicket.setOnClickListener {
            requireActivity().startActivity<WebActivity>(
                WebActivity.URL to BASE_URL_H5 + "h5/constructing.html",
                WebActivity.TITLE to "票务预约"
            )
        }

        tvMyComment.setOnClickListener {
            toLoginWithTarget(MyCommentActivity::class.java.name, MyCommentActivity::class.java)
        }

        tvQuestionnaire.setOnClickListener { requireActivity().startActivity<QuestionnaireActivity>() }

        // The FROM_ACTIVITY extra is put into the intent in both branches of toLoginWithTarget, so
        // MomentActivity gets it even after a login detour.
        tvTakePhoto.setOnClickListener {
            toLoginWithTarget(
                MomentActivity::class.java.name,
                MomentActivity::class.java,
                MomentActivity.FROM_ACTIVITY to MomentActivity.FROM_MINE
            )
        }

        tvSettings.setOnClickListener { requireActivity().startActivity<SettingsActivity>() }

        // Sets the initial header state; later changes come only from onLogin and onLogout.
        if (isLogin) {
            tvNickname.visibility = View.VISIBLE
            tvToLogin.visibility = View.GONE
        } else {
            tvNickname.visibility = View.GONE
            tvToLogin.visibility = View.VISIBLE
        }
    }

    // Opens the screen when logged in, otherwise opens the login screen with the screen passed on as target.
    private fun toLoginWithTarget(
        target: String,
        clazz: Class<out Activity>,
        vararg params: Pair<String, Any?>
    ) {
        val context: Context = requireActivity()
        // Decides by the account stored through AccountTool rather than by the fragment's isLogin
        // flag.
        if (AccountTool.isLogined(context)) {
            AnkoInternals.internalStartActivity(context, clazz, params)
        } else {
            // The intent is built for clazz with all params first, then redirected with setClass,
            // so the extras survive the redirect. TARGET holds the fully qualified name, e.g. the
            // one for MsgActivity.
            val intent = AnkoInternals.createIntent(context, clazz, params)
            intent.putExtra(LoginActivity.TARGET, target)
            intent.setClass(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Runs on every visibility change, so coming back from login or settings refetches the
     * profile.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        refreshUserInfo()
    }

    /**
     * Only switches visibility; the avatar and nickname are filled by refreshUserInfo after this
     * call.
     */
    override fun onLogin(member: UserProfile) {
        super.onLogin(member)

        tvNickname.visibility = View.VISIBLE
        tvToLogin.visibility = View.GONE
    }

    override fun onLogout() {
        super.onLogout()

        // Resets the avatar to the placeholder so the previous user's image is not left on screen.
        ivAvatar.setImageResource(R.drawable.ic_avatar_placeholder)
        tvNickname.visibility = View.GONE
        tvToLogin.visibility = View.VISIBLE
    }

    private fun refreshUserInfo() {
        val back = object : OnResultCallBack<UserProfile>() {
            override fun onSuccess(t: UserProfile) {
                // Saves the fetched profile before the views are touched, so the stored account
                // matches what is shown.
                AccountTool.writeLoginMember(t, true)

                onLogin(t)

                // Loads from BASE_URL_ORIGIN_IMG followed by the avatar path, cropped to a circle,
                // with the placeholder shown until the image loads.
                Glide.with(requireActivity())
                    .load(BASE_URL_ORIGIN_IMG + t.avatar)
                    .apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_avatar_placeholder))
                    .into(ivAvatar)

                tvNickname.text = t.nickname
            }

            override fun onError(code: Int, errorMsg: String) {
                // A 405 code logs the user out locally and resets the header. Any other code is
                // only logged, and the current header stays as it is.
                if (code == 405) {
                    AccountTool.logout(requireActivity())
                    onLogout()
                } else {
                    Log.e(TAG, errorMsg)
                }
            }
        }

        // The subscriber gets this fragment's lifecycle together with the callback.
        HttpManager.getUserInfo(HttpSubscriber(back, lifecycle))
    }

    companion object {
        /**
         * Attaches an empty arguments bundle; the fragment reads no arguments.
         */
        fun newInstance(): MeFragment {
            val args = Bundle()
            val fragment = MeFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
