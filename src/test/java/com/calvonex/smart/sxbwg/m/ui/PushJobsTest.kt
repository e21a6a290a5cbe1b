/*
 * Tests PushService as MainActivity starts it, with the server's host, push port and device
 * number. It checks the bind and heartbeat answers seen as push requests on MuseumServer, the
 * reconnect after a connectivity broadcast, and the NotifyActivity prompts that pushed messages
 * raise. Started activities are read from the application shadow's queue. started() drains that
 * queue until it finds the wanted screen, so any intent it passes over is lost. One test serves a
 * raw ServerSocket to the service to control how the bytes arrive.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.PORT_PUSH
import com.calvonex.smart.sxbwg.m.base.deviceNum
import com.calvonex.smart.sxbwg.m.bean.MsgBean
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.loginAs
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.push.PushService
import com.calvonex.smart.sxbwg.m.push.common.Intents
import com.calvonex.smart.sxbwg.m.ui.activity.MainActivity
import com.calvonex.smart.sxbwg.m.ui.activity.NotifyActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebReportActivity
import com.calvonex.smart.sxbwg.m.waitFor
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

/** The push channel and the push notification (NotifyActivity). */
@RunWith(AppTestRunner::class)
class PushJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshBackend()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** Main starts the push service for the host and port of the setting; it runs as the system runs it, and binds the device. */
    private fun startPush(): ServiceController<PushService> {
        // Opening MainActivity must start the service, and the intent it used is reused to run
        // PushService through Robolectric.
        val intent = shadowOf(open(MainActivity::class.java)).nextStartedService
        assertEquals(listOf("127.0.0.1", PORT_PUSH.toString(), deviceNum), listOf(intent.getStringExtra(Intents.Extra.SERVER_IP),
                intent.getStringExtra(Intents.Extra.SERVER_PORT), intent.getStringExtra(Intents.Extra.DEVICE_NO)))
        // create() and then startCommand with flags 0 and startId 1 is the order the system uses
        // for a started service.
        val service = Robolectric.buildService(PushService::class.java, intent).create().startCommand(0, 1)
        waitFor("the bind") { pushClient().isNotEmpty() }
        return service
    }

    /**
     * Empty until the device has bound, so isNotEmpty() means a connection is bound.
     */
    private fun pushClient() = MuseumServer.devices()[deviceNum]?.get("push_client_id").orEmpty()

    /**
     * The server's record that the connection with this client id was closed, checked after a
     * reconnect and after destroy().
     */
    private fun closed(client: String) = MuseumServer.requests().any { it["path"] == "push" && it["client_id"] == client && it["data"] == "closed" }

    /** The next screen of [cls] started from anywhere, or null. */
    private fun <T> started(cls: Class<T>): Intent? =
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }

    @Test
    fun theServiceBindsAnswersHeartsReconnectsAndStops() {
        val service = startPush()
        val first = pushClient()
        waitFor("the answer to heart") {
            // on_line from the first client id is the server's record of the heartbeat answer.
            MuseumServer.requests().any { it["path"] == "push" && it["client_id"] == first && it["data"] == "on_line" }
        }
        // The network comes back: the service connects again and binds the new connection.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("the second bind") { pushClient() != first }
        // The new connection takes the old one's place, and stopping the service closes it.
        waitFor("the first connection closed") { closed(first) }
        val second = pushClient()
        service.destroy()
        waitFor("the second connection closed") { closed(second) }
    }

    @Test
    fun withoutAPortItUsesTheDefaultAndMessagesWrittenTogetherShowEach() {
        loginAs()
        // The same intent that Main sends, minus the port extra, so the service has to fall back
        // to its default port.
        val intent = shadowOf(open(MainActivity::class.java)).nextStartedService.apply { removeExtra(Intents.Extra.SERVER_PORT) }
        Robolectric.buildService(PushService::class.java, intent).create().startCommand(0, 1).also {
            waitFor("the bind on 8282") { pushClient().isNotEmpty() }
        }.destroy()
        // A server that writes a line break alone, then two messages at once.
        ServerSocket(0).use { server ->
            val service = Robolectric.buildService(PushService::class.java,
                    intent.putExtra(Intents.Extra.SERVER_PORT, server.localPort.toString())).create().startCommand(0, 1)
            val texts = listOf("系统消息#闭馆通知#h5/notice/1.html", "系统消息#讲解预约#h5/notice/2.html")
            // accept() below throws if the service has not connected within five seconds.
            server.soTimeout = 5000
            server.accept().use { peer ->
                fun write(s: String) = peer.getOutputStream().run { write(s.toByteArray(charset("GB2312"))); flush() }
                write("\n")
                Thread.sleep(300)
                // Both objects go out in one write with nothing between them, so the reader must
                // split back-to-back JSON objects.
                write(texts.joinToString("") { """{"client_id":"c1","type":"send_msg","send_type":"3","send_content":"$it"}""" })
                val shown = mutableListOf<String>()
                waitFor("both notifications") {
                    // Each poll drains every NotifyActivity intent started so far and collects its
                    // send_content. The result is compared sorted, so the order of the two prompts
                    // is not checked.
                    generateSequence { started(NotifyActivity::class.java) }.forEach { shown += (it.getSerializableExtra(NotifyActivity.MSG_PUSH_MSG) as MsgBean.PushMsg).send_content }
                    shown.size >= 2
                }
                assertEquals(texts.sorted(), shown.sorted())
            }
            service.destroy()
        }
    }

    @Test
    fun withoutExtrasOrLoginNothingShowsAndStoppingThrowsNothing() {
        // An empty Intent has no device, IP or port, so the service only shows the toast, and
        // destroying it right away must not throw.
        Robolectric.buildService(PushService::class.java, Intent()).create().startCommand(0, 1).destroy()
        assertEquals("请传入设备号、服务器IP及端口（可选，默认8282）", ShadowToast.getTextOfLatestToast())
        val service = startPush()
        // The push must be accepted by the server, yet with no login no NotifyActivity may start.
        assertTrue(MuseumServer.pushMessage("3", "系统消息#国庆假期开放时间调整#h5/notice/1.html") > 0)
        pass(1500)
        assertNull(started(NotifyActivity::class.java))
        service.destroy()
    }

    @Test
    fun aPushShowsItsTextAndConfirmOpensItsPage() {
        loginAs()
        startPush()
        // Sends a push and waits for the NotifyActivity intent carrying exactly that content. The
        // ?: intent keeps a match from an earlier poll, which started() has already taken off the
        // queue.
        fun push(type: String, content: String): Intent {
            MuseumServer.pushMessage(type, content)
            var intent: Intent? = null
            waitFor("the notification") {
                intent = generateSequence { started(NotifyActivity::class.java) }
                        .lastOrNull { (it.getSerializableExtra(NotifyActivity.MSG_PUSH_MSG) as MsgBean.PushMsg).send_content == content } ?: intent
                intent != null
            }
            return intent!!
        }
        // Builds the prompt from the captured intent, as the system would launch it.
        fun show(intent: Intent) = Robolectric.buildActivity(NotifyActivity::class.java, intent).setup()
        fun text(n: NotifyActivity) = n.findViewById<TextView>(R.id.tv_content).text.toString()
        fun confirm(n: NotifyActivity) = n.findViewById<TextView>(R.id.tv_confirm).performClick()
        // Type 3: the web page of its H5 path.
        var notify = show(push("3", "系统消息#国庆假期开放时间调整#h5/notice/1.html"))
        assertEquals("国庆假期开放时间调整", text(notify.get()))
        confirm(notify.get())
        assertEquals(BASE_URL_H5 + "h5/notice/1.html", started(WebActivity::class.java)!!.getStringExtra(WebActivity.URL))

        // Other types route by the activity of the page, as the system messages do.
        notify = show(push("1", "活动#拓印工作坊开放报名#h5/activity/2.html"))
        assertEquals("拓印工作坊开放报名", text(notify.get()))
        // A push while the prompt is on top replaces it: an activity with a third-party page.
        notify.newIntent(push("1", "活动#中秋夜场直播#h5/activity/3.html"))
        assertEquals("中秋夜场直播", text(notify.get()))
        confirm(notify.get())
        // A third-party page is built on BASE_URL_ORIGIN_IMG with a leading slash, not on
        // BASE_URL_H5.
        assertEquals(BASE_URL_ORIGIN_IMG + "/h5/activity/3/live.html", started(WebActivity::class.java)!!.getStringExtra(WebActivity.URL))
        // An activity without comments: its report page.
        confirm(show(push("1", "活动#拓印工作坊开放报名#h5/activity/2.html")).get())
        assertEquals(BASE_URL_H5 + "h5/activity/2.html", started(WebReportActivity::class.java)!!.getStringExtra(WebReportActivity.URL))
    }
}
