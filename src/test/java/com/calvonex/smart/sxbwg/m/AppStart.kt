package com.calvonex.smart.sxbwg.m

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.calvonex.smart.sxbwg.m.base.App
import museumserver.MuseumServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start (README): runs the launcher activity of the manifest as a first-time user does
 * (skip the video, agree to the privacy terms, grant the permissions, visit the three tabs) and
 * saves a PNG of each screen under target/screens. Not part of `mvn test`; run it with
 * `mvn -B test -Dtest=AppStart`.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        try { MuseumServer.start() } catch (e: IllegalStateException) { /* already running (README command) */ }
        val app = RuntimeEnvironment.getApplication() as App
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash: Activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get()
        pass(1500)
        shot(splash, "01-splash")
        splash.findViewById<TextView>(R.id.tv_time).performClick()
        pass(1500)
        ShadowDialog.getLatestDialog()?.let { shot(it.window!!.decorView, "02-privacy") }
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvSure)?.performClick()
        pass(1500)
        val next: Intent = shadowOf(splash).nextStartedActivity
        val main: Activity = Robolectric.buildActivity(activityClass(next), next).setup().get()
        waitFor("the guide tab", 5000) { true }
        shot(main, "03-main-guide")
        main.findViewById<android.view.View>(R.id.tipView2).performClick()
        for ((id, name) in listOf(R.id.rbFind to "04-main-discover", R.id.rbMe to "05-main-me", R.id.rbExhibit to "06-main-guide")) {
            main.findViewById<android.widget.RadioButton>(id).performClick()
            pass(3000)
            shot(main, name)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(intent: Intent) = Class.forName(intent.component!!.className) as Class<Activity>

}
