/*
 * Robolectric tests of the app's start: the splash screen, the privacy dialog it leads to, and the
 * pages the policy links open. setUp grants INTERNET, storage writing and fine location after
 * freshBackend. skip clicks the countdown text, which is how each test gets past the splash, and
 * each test then acts on the latest dialog that ShadowDialog recorded. Agreeing sets agreePrivate
 * and goes on to MainActivity, and a second start then shows no dialog. Disagreeing runs inside
 * expectExit and leaves agreePrivate false. The video test drives the splash video's surface
 * through a trip to the background and back.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.agreePrivate
import com.calvonex.smart.sxbwg.m.base.urlPrivate
import com.calvonex.smart.sxbwg.m.base.urlService
import com.calvonex.smart.sxbwg.m.expectExit
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.ui.activity.CommonWebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MainActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SettingsActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SplashActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.URL

/** The splash, the privacy dialog on first start, agree or disagree, and a second start; the policy links. */
@RunWith(AppTestRunner::class)
class StartJobsTest {

    @Before
    fun setUp() {
        freshBackend()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun skip(splash: SplashActivity) {
        splash.findViewById<TextView>(R.id.tv_time).performClick()
        pass()
    }

    @Test
    fun agreeingGoesOnAndASecondStartSkipsTheDialog() {
        val splash = open(SplashActivity::class.java)
        skip(splash)
        // tvSure is the dialog's agree button.
        ShadowDialog.getLatestDialog()!!.findViewById<TextView>(R.id.tvSure).performClick()
        pass()
        assertTrue(agreePrivate)
        follow(splash, MainActivity::class.java)

        // reset clears the recorded dialogs, so a null on the second start means no dialog was
        // shown; agreePrivate carries over from the first start.
        ShadowDialog.reset()
        val again = open(SplashActivity::class.java)
        skip(again)
        assertNull(ShadowDialog.getLatestDialog())
        follow(again, MainActivity::class.java)
    }

    @Test
    fun theVideoGoesOnToItsEndWhenTheAppComesBack() {
        // Every media item reports a 1000 ms duration and no preparation delay, so the video can
        // reach its end within the test.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Like a device's player, it refuses a call made in the wrong state.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        val splash = open(SplashActivity::class.java)
        val surface = splash.findViewById<ViewGroup>(R.id.mVideoView).getChildAt(0) as SurfaceView
        val callbacks = shadowOf(surface).fakeSurfaceHolder.callbacks
        // The system creates the surface, destroys it when the app goes to the background and creates it again on return.
        callbacks.forEach { it.surfaceCreated(surface.holder) }
        pass()
        // With EMULATE set, a player call made in the wrong state after the surface returns puts
        // the player in its error state. The dialog is then looked for at the video's end.
        callbacks.forEach { it.surfaceDestroyed(surface.holder) }
        callbacks.forEach { it.surfaceCreated(surface.holder) }
        waitFor("the privacy dialog at the video's end") { ShadowDialog.getLatestDialog() != null }
    }

    @Test
    fun disagreeingEndsTheApp() {
        val splash = open(SplashActivity::class.java)
        skip(splash)
        val dialog = ShadowDialog.getLatestDialog()!!
        // tvNo is the disagree button.
        expectExit { dialog.findViewById<TextView>(R.id.tvNo).performClick() }
        assertFalse(agreePrivate)
    }

    @Test
    fun policyAndAgreementLinksOpenTheirPages() {
        val splash = open(SplashActivity::class.java)
        skip(splash)
        val content = ShadowDialog.getLatestDialog()!!.findViewById<TextView>(R.id.tvContent)
        val text = content.text as Spanned
        // A tap on a link of the dialog text runs its span.
        for ((link, page) in listOf("《隐私政策》" to urlPrivate, "《服务协议》" to urlService)) {
            // One past indexOf lands inside the link text, so getSpans finds the span covering it;
            // single fails on zero or several spans. A missing link gives an index of 0.
            val at = text.indexOf(link) + 1
            text.getSpans(at, at, ClickableSpan::class.java).single().onClick(content)
            val web = follow(splash, CommonWebActivity::class.java)
            // The page title must end with the link's four characters without its brackets.
            assertEquals(link.trim('《', '》'), web.findViewById<TextView>(R.id.titleTx).text.toString().takeLast(4))
            assertEquals(page, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
        val settings = open(SettingsActivity::class.java)
        for ((id, page) in listOf(R.id.tvPrivate to urlPrivate, R.id.tvService to urlService)) {
            settings.findViewById<View>(id).performClick()
            // The settings links open WebActivity at the same two addresses. Each address is then
            // fetched with URL.readText, so the backend must be reachable from the test.
            assertEquals(page, follow(settings, WebActivity::class.java).url)
            // The backend serves the page.
            assertTrue(URL(page).readText().contains(if (page == urlPrivate) "隐私政策" else "服务协议"))
        }
    }
}
