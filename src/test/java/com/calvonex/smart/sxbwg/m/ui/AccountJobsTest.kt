/*
 * Runs the account screens end to end with Robolectric against the shared backend. setUp resets
 * the backend, grants permissions and sets agreePrivate before any screen opens. Each test types
 * and clicks, then checks what the screen shows (toasts, dialogs, finishing) and what the backend
 * recorded. count() tallies requests by path in MuseumServer.requests(), and userState() exposes a
 * user's stored fields. follow() picks the expected screen out of the activities a screen started,
 * skipping the others.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.agreePrivate
import com.calvonex.smart.sxbwg.m.base.apiToken
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.loginAs
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.opens
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.texts
import com.calvonex.smart.sxbwg.m.ui.activity.AgeActivity
import com.calvonex.smart.sxbwg.m.ui.activity.FindPasswordActivity
import com.calvonex.smart.sxbwg.m.ui.activity.LoginActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MainActivity
import com.calvonex.smart.sxbwg.m.ui.activity.ModifyAvatarActivity
import com.calvonex.smart.sxbwg.m.ui.activity.ModifyNicknameActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MomentActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SettingsActivity
import com.calvonex.smart.sxbwg.m.ui.activity.UserInfoActivity
import com.calvonex.smart.sxbwg.m.utils.AccountTool
import com.calvonex.smart.sxbwg.m.waitFor
import com.calvonex.smart.sxbwg.m.widgets.BottomDialog
import com.calvonex.smart.sxbwg.m.click
import com.calvonex.smart.sxbwg.m.text
import com.calvonex.smart.sxbwg.m.widgets.LoadingDialog
import com.huantansheng.easyphotos.ui.NewestPhotoActivity
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Login, register, WeChat login, profile survey, forgotten password, profile, logout, account deletion. */
@RunWith(AppTestRunner::class)
class AccountJobsTest {

    @Before
    fun setUp() {
        // Without the reset, users, tokens and requests from an earlier test would remain in the
        // backend and skew count().
        freshBackend()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        agreePrivate = true
    }

    /** The message of the app's status dialog (a toast with a view), or a plain toast's text. */
    private fun status() = ShadowToast.getLatestToast()?.view?.let { texts(it).last() } ?: ShadowToast.getTextOfLatestToast()

    /**
     * Sets the text directly, with no key events.
     */
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    /**
     * The backend records each request with its path under the /api/ prefix.
     */
    private fun count(path: String) = MuseumServer.requests().count { it["path"] == "/api/$path" }
    /**
     * n allows waiting for a later call to the same path; the 300 ms afterwards lets the response
     * reach the screen.
     */
    private fun waitRequest(path: String, n: Int = 1) = waitFor(path) { count(path) >= n }.also { pass(300) }

    /** The main screen on its Me tab, with its controller so that it can be paused and resumed. */
    private fun meTab() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        // Returning the controller lets a test pause, stop and resume the main screen later.
        pass(300)
        click(it.get(), R.id.rbMe)
        pass(500)
    }

    @Test
    fun loginFromAGatedActionOpensItAndMeShowsTheUser() {
        val ctl = meTab()
        val main = ctl.get()
        // The login prompt shows while nobody is logged in.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvToLogin).visibility)
        // The take-photo action needs a login first, so it starts the login screen.
        click(main, R.id.tvTakePhoto)
        val login = follow(main, LoginActivity::class.java)
        // Stops Main as leaving it would; restarting it later makes it read the login again.
        ctl.pause().stop()
        type(login, R.id.etAccountLogin, "lin@example.com")
        type(login, R.id.etPasswordLogin, "Lin1234x")
        click(login, R.id.btnLogin)
        waitRequest("users/login")
        // A wrong password leaves the login screen open and shows the backend's message.
        assertEquals("密码错误，请重新输入", status())
        assertFalse(login.isFinishing)

        type(login, R.id.etPasswordLogin, "Lin12345")
        click(login, R.id.btnLogin)
        waitFor("login") { login.isFinishing }
        // The token the app kept is one the backend issued for this user.
        assertTrue((MuseumServer.userState("lin@example.com")!!["tokens"] as List<*>).contains(apiToken))
        // After the login the gated action goes on: its screen opens with FROM_MINE, and the flags
        // reuse an existing instance and clear whatever is above it.
        val target = opens(login, MomentActivity::class.java, MomentActivity.FROM_ACTIVITY to MomentActivity.FROM_MINE)
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP, target.flags)

        ctl.restart().resume()
        // The nickname arrives through an asynchronous profile load, so the test waits for it.
        waitFor("the nickname") { text(main, R.id.tvNickname) == "林间小鹿" }
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvToLogin).visibility)
    }

    @Test
    fun registerChecksThePasswordAndTheMailThenOpensTheSurvey() {
        val login = open(LoginActivity::class.java)
        click(login, R.id.rbRegister)
        type(login, R.id.etAccountRegister, "new@example.com")
        // No digit, 7 characters, 17 characters, no letter: each fails the format check locally
        // and shows the same toast.
        for (bad in listOf("abcdefgh", "abc1234", "abcd1234efgh56789", "12345678")) {
            type(login, R.id.etPasswordRegister, bad)
            click(login, R.id.btnRegister)
            assertEquals(bad, "用户密码格式有误，请重新输入！", ShadowToast.getTextOfLatestToast())
        }
        // A password containing a space is not accepted into the field at all, so the field is
        // left empty.
        type(login, R.id.etPasswordRegister, "abc 12345")
        assertEquals("", text(login, R.id.etPasswordRegister))
        // None of these attempts reached the backend.
        assertEquals(0, count("mail/judge_mail"))

        type(login, R.id.etAccountRegister, "demo@example.com")
        type(login, R.id.etPasswordRegister, "abc_1234")
        click(login, R.id.btnRegister)
        // An already registered mail is refused after the judge_mail check, and register is never
        // called.
        waitRequest("mail/judge_mail")
        assertEquals("该邮箱已注册", status())
        assertEquals(0, count("users/register"))

        type(login, R.id.etAccountRegister, "new@example.com")
        click(login, R.id.btnRegister)
        // With a new mail the app registers, logs in and closes the screen.
        waitFor("register") { login.isFinishing }
        assertTrue(AccountTool.isLogined(login))
        // The new user's nickname is the part of the mail before the @.
        assertEquals("new", AccountTool.readLoginMember().nickname)
        assertTrue((MuseumServer.userState("new@example.com")!!["tokens"] as List<*>).contains(apiToken))
        // A new account goes on to the survey.
        follow(login, AgeActivity::class.java)
    }

    @Test
    fun weChatLoginSignsInAndOnlyANewUserGoesToTheSurvey() {
        val login = open(LoginActivity::class.java)
        click(login, R.id.tvWeixin)
        pass()
        // Without the WeChat package installed, the app only shows a toast.
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast())
        // Installing a package of that name is enough for the app to go on.
        shadowOf(login.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        click(login, R.id.tvWeixin)
        waitFor("WeChat login") { login.isFinishing }
        // register_bind carries the source and an openid, and the backend stores the user under
        // wx: plus that openid.
        val sent = MuseumServer.lastRequest("users/register_bind")!!
        assertEquals("wx", sent["b_from"])
        val user = MuseumServer.userState("wx:" + sent["openid"])!!
        assertEquals(user["nickname"], AccountTool.readLoginMember().nickname)
        follow(login, AgeActivity::class.java)

        // A second WeChat login binds the same user again and opens no survey.
        val again = open(LoginActivity::class.java)
        click(again, R.id.tvWeixin)
        waitFor("second WeChat login") { again.isFinishing }
        assertEquals(2, count("users/register_bind"))
        assertNull(shadowOf(again).nextStartedActivity)
    }

    /** Taps a survey field and picks an item of the list dialog its spinner opens (the field stays empty until then). */
    private fun pick(a: Activity, field: Int, pos: Int) {
        click(a, field)
        pass()
        assertEquals("", text(a, field))
        // The spinner opens an AlertDialog, and its list view is clicked as a user would click it.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.getChildAt(pos), pos, list.adapter.getItemId(pos))
        pass()
    }

    @Test
    fun surveySendsAgeEducationSexAndInterestsAndCanBeSkipped() {
        // loginAs gives the survey a token for the demo user.
        loginAs()
        val age = open(AgeActivity::class.java, settleMs = 1000)
        pick(age, R.id.tvEditAge, 2)
        pick(age, R.id.tvEducation, 3)
        // Items 2 and 3 of the two lists carry these labels.
        assertEquals("31-45岁", text(age, R.id.tvEditAge))
        assertEquals("本科", text(age, R.id.tvEducation))
        type(age, R.id.etLike, "青铜器")
        click(age, R.id.btnNext)
        waitFor("the survey") { age.isFinishing }
        val u = MuseumServer.userState("demo@example.com")!!
        // sex is sent as 1 even though no sex button was clicked.
        assertEquals(listOf("31-45岁", "1", "本科", "青铜器"), listOf(u["self_age"], u["sex"], u["xueli"], u["interst"]))

        val second = open(AgeActivity::class.java, settleMs = 1000)
        // Choosing female sends sex 2 in a second modify_age call.
        click(second, R.id.rbFemale)
        click(second, R.id.btnNext)
        waitRequest("users/modify_age", 2)
        assertEquals("2", MuseumServer.userState("demo@example.com")!!["sex"])

        val skipped = open(AgeActivity::class.java)
        click(skipped, R.id.btnSkip)
        pass()
        // Skipping closes the survey without a request, leaving the count at 2.
        assertTrue(skipped.isFinishing)
        assertEquals(2, count("users/modify_age"))
    }

    @Test
    fun forgottenPasswordChecksTheMailThenSaysTheMailWasSent() {
        val login = open(LoginActivity::class.java)
        click(login, R.id.tvFindPwd)
        val find = follow(login, FindPasswordActivity::class.java)
        type(find, R.id.etAccountLogin, "nobody@example.com")
        click(find, R.id.btn_confirm)
        waitRequest("mail/judge_mail")
        // An unknown mail is refused after judge_mail, and no mail is sent.
        assertEquals("该邮箱尚未注册", status())
        assertEquals(0, count("mail/send"))

        type(find, R.id.etAccountLogin, "zhou@example.com")
        click(find, R.id.btn_confirm)
        waitRequest("mail/send")
        val dialog = ShadowDialog.getLatestDialog()!!
        // For a known mail, the dialog names the address and the backend marks the mail as sent.
        assertTrue(texts(dialog.window!!.decorView).any { it.contains("zhou@example.com") })
        assertEquals(true, MuseumServer.userState("zhou@example.com")!!["mail_sent"])
        dialog.findViewById<TextView>(R.id.btnOK).performClick()
        pass()
        // OK closes the dialog and the screen.
        assertTrue(find.isFinishing)
    }

    /**
     * Answers every query with newest and nothing else, so whoever queries it sees exactly the
     * rows placed there.
     */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = newest
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        companion object { var newest: Cursor? = null }
    }

    /** Puts one picture into the device's picture store (MediaStore). */
    private fun pictureInStore() {
        val f = File(RuntimeEnvironment.getApplication().cacheDir, "pic.png")
        f.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // One row of picture columns pointing at the red PNG just written.
        Pictures.newest = MatrixCursor(arrayOf("_id", "_data", "_display_name", "date_added", "width", "height", "_size", "mime_type"))
                .apply { addRow(arrayOf<Any>(7L, f.path, f.name, 1L, 20, 20, f.length(), "image/png")) }
        // Creating it under the media authority routes the album's picture queries here.
        Robolectric.buildContentProvider(Pictures::class.java).create(ProviderInfo().apply { authority = "media" })
    }

    /** Waits for the bottom list dialog of [a] and picks row [pos] (its text is returned). */
    private fun pickRow(a: UserInfoActivity, pos: Int): String {
        var rv: RecyclerView? = null
        waitFor("the list dialog") {
            // The dialog's view is the RecyclerView itself; it is looked up again on each poll
            // because the fragment appears later.
            rv = a.supportFragmentManager.fragments.filterIsInstance<BottomDialog>().firstOrNull()?.view as RecyclerView?
            rv?.findViewHolderForAdapterPosition(pos) != null
        }
        val row = rv!!.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.tv)
        // The text is read before the click so the caller can compare the picked label.
        return row.text.toString().also { row.performClick(); pass() }
    }

    @Test
    fun editProfileAvatarNicknameAndAges() {
        loginAs()
        val main = meTab().get()
        click(main, R.id.ivAvatar)
        // Building the profile screen from the avatar's intent and keeping its controller allows
        // pausing and rebuilding it later.
        val ctl = Robolectric.buildActivity(UserInfoActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val info = ctl.get()
        waitFor("the profile") { text(info, R.id.tvNickname) == "青岚游客" }
        // The profile shows the demo user's starting ages.
        assertEquals(listOf("18-30岁", "4-6岁"), listOf(text(info, R.id.tvAge), text(info, R.id.tvChildAge)))

        click(info, R.id.btnNickname)
        val nick = follow(info, ModifyNicknameActivity::class.java)
        assertEquals("青岚游客", text(nick, R.id.etNickname))
        type(nick, R.id.etNickname, "")
        // An empty nickname is still sent, and the message appears once that request has been
        // made.
        click(nick, R.id.rightBtn)
        waitRequest("users/nickname")
        assertEquals("昵称不能为空", status())
        type(nick, R.id.etNickname, "夜游人")
        click(nick, R.id.rightBtn)
        waitFor("the nickname") { nick.isFinishing }

        click(info, R.id.btnAge)
        // Row 3 of the age list and row 1 of the child-age list carry these labels.
        assertEquals("46-60岁", pickRow(info, 3))
        click(info, R.id.btnChildAge)
        assertEquals("0-3岁", pickRow(info, 1))
        assertEquals(listOf("46-60岁", "0-3岁"), listOf(text(info, R.id.tvAge), text(info, R.id.tvChildAge)))
        // Leaving for another screen and coming back reloads the profile but keeps the picked ages.
        val reads = count("users/info")
        // Pausing and resuming loads users/info again; waiting for the loading dialog to close
        // ensures the reload has been applied.
        ctl.pause().resume()
        waitFor("the profile again") { count("users/info") > reads && ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing } }
        // The picked ages are not saved yet, and the reload does not overwrite them.
        assertEquals(listOf("46-60岁", "0-3岁"), listOf(text(info, R.id.tvAge), text(info, R.id.tvChildAge)))
        click(info, R.id.rightBtn)
        // The right button saves them with modify_age.
        waitRequest("users/modify_age")

        click(info, R.id.btnAvatar)
        val avatar = follow(info, ModifyAvatarActivity::class.java)
        pictureInStore()
        click(avatar, R.id.ivAvatar)
        // The camera is granted in the system prompt: the album opens once.
        val prompt = shadowOf(avatar).peekNextStartedActivityForResult()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Both permissions are answered as granted, as the system prompt would.
        avatar.onRequestPermissionsResult(prompt.requestCode, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // All starts for a result are drained, and exactly one of them must be the album.
        val album = generateSequence { shadowOf(avatar).nextStartedActivityForResult }.toList()
                .single { it.intent.component?.className == NewestPhotoActivity::class.java.name }
        val newest = Robolectric.buildActivity(NewestPhotoActivity::class.java, album.intent).setup().get()
        // The album finishes on its own; its result is then handed back to the avatar screen.
        waitFor("the album") { newest.isFinishing }
        shadowOf(avatar).receiveResult(album.intent, shadowOf(newest).resultCode, shadowOf(newest).resultIntent)
        click(avatar, R.id.rightBtn)
        // Saving uploads the picture and closes the screen.
        waitFor("the upload") { avatar.isFinishing }

        val u = MuseumServer.userState("demo@example.com")!!
        // The backend holds the new nickname, the picked ages and an avatar path.
        assertEquals(listOf("夜游人", "46-60岁", "0-3岁"), listOf(u["nickname"], u["self_age"], u["child_age"]))
        val path = u["avatar"] as String
        ctl.pause().resume()
        // The reloaded profile fetches the image from the backend at the new path.
        waitFor("the new avatar shown") { MuseumServer.requests().any { it["path"]!!.endsWith(path) } }
        waitFor("the new nickname shown") { text(info, R.id.tvNickname) == "夜游人" }

        // The age list shows its rows again when the screen is rebuilt (a rotation) while it is open.
        click(info, R.id.btnAge)
        pass()
        val state = Bundle()
        // Saving state and destroying while the list is open acts as a rotation; the rebuilt
        // screen restores the dialog fragment from that state.
        ctl.saveInstanceState(state).pause().stop().destroy()
        val again = Robolectric.buildActivity(UserInfoActivity::class.java, info.intent).setup(state).get()
        var ages: RecyclerView? = null
        waitFor("the age list again") {
            ages = again.supportFragmentManager.fragments.filterIsInstance<BottomDialog>().firstOrNull()?.view as RecyclerView?
            ages?.findViewHolderForAdapterPosition(3) != null
        }
        // The restored list shows the same labels.
        assertEquals("46-60岁", ages!!.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<TextView>(R.id.tv).text.toString())
    }

    @Test
    fun logoutTellsTheBackendAndA405LogsOutLocally() {
        loginAs()
        val ctl = meTab()
        val main = ctl.get()
        waitFor("Me shows the user") { text(main, R.id.tvNickname) == "青岚游客" }
        click(main, R.id.ivAvatar)
        val info = follow(main, UserInfoActivity::class.java)
        val token = apiToken
        click(info, R.id.btnLogout)
        waitFor("logout") { info.isFinishing }
        // Logout sends the token that was in use, and the backend then holds no tokens for that
        // user.
        assertEquals(token, MuseumServer.lastRequest("users/logout")!!["api_token"])
        assertTrue((MuseumServer.userState("demo@example.com")!!["tokens"] as List<*>).isEmpty())
        // Locally the login is gone, and Me offers to log in again.
        assertFalse(AccountTool.isLogined(main))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvToLogin).visibility)

        loginAs("zhou@example.com", "Zhou1234")
        // Resetting the backend forgets this login's token, so the next users/info answers 405.
        freshBackend()
        // Resuming makes Me load the profile; the 405 answer logs the user out and clears
        // apiToken.
        ctl.pause().resume()
        waitFor("the 405 logout") { !AccountTool.isLogined(main) }
        assertEquals("", apiToken)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvToLogin).visibility)
    }

    @Test
    fun deleteTheAccountFromSettings() {
        loginAs("zhou@example.com", "Zhou1234")
        val settings = open(SettingsActivity::class.java)
        click(settings, R.id.tvLogoff)
        pass()
        ShadowDialog.getLatestDialog()!!.findViewById<TextView>(R.id.tvSure).performClick()
        // Confirming the dialog sends user_del; the backend removes the user, and the app drops
        // the login and the token.
        waitRequest("users/user_del")
        assertEquals("注销成功", status())
        assertNull(MuseumServer.userState("zhou@example.com"))
        assertFalse(AccountTool.isLogined(settings))
        assertEquals("", apiToken)

        // Now that the user is logged out, the same entry opens the login screen.
        click(settings, R.id.tvLogoff)
        follow(settings, LoginActivity::class.java)
    }
}
