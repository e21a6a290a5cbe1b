package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.widget.TextView
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.agreePrivate
import com.calvonex.smart.sxbwg.m.expectExit
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.ui.activity.MainActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SplashActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J01: the splash, the privacy dialog on first start, agree or disagree, and a second start. */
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
        ShadowDialog.getLatestDialog()!!.findViewById<TextView>(R.id.tvSure).performClick()
        pass()
        assertTrue(agreePrivate)
        follow(splash, MainActivity::class.java)

        ShadowDialog.reset()
        val again = open(SplashActivity::class.java)
        skip(again)
        assertNull(ShadowDialog.getLatestDialog())
        follow(again, MainActivity::class.java)
    }

    @Test
    fun disagreeingEndsTheApp() {
        val splash = open(SplashActivity::class.java)
        skip(splash)
        val dialog = ShadowDialog.getLatestDialog()!!
        expectExit { dialog.findViewById<TextView>(R.id.tvNo).performClick() }
        assertFalse(agreePrivate)
    }
}
