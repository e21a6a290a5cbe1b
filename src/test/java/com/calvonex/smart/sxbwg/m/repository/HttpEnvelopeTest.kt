/*
 * Sends real HttpManager requests to the backend, which is reset before each test, and records the
 * outcome in Result, whose fields are set by whichever callback fires. waitFor polls done while
 * the main looper runs.
 */
package com.calvonex.smart.sxbwg.m.repository

import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.bean.RecommendRouteTitle
import com.calvonex.smart.sxbwg.m.bean.UserProfile
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.exception.ApiException
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.resumedLifecycle
import com.calvonex.smart.sxbwg.m.waitFor
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The HTTP layer: the envelope's datas reach onSuccess, other codes reach onError as code and message. */
@RunWith(AppTestRunner::class)
class HttpEnvelopeTest {

    private class Result<T> : OnResultCallBack<T>() {
        var data: T? = null
        var code = 0
        var msg: String? = null
        override fun onSuccess(result: T) { data = result }
        override fun onError(code: Int, errorMsg: String) { this.code = code; msg = errorMsg }
        val done get() = data != null || msg != null
    }

    @Before
    fun setUp() = freshBackend()

    @Test
    fun successGivesDatas() {
        val r = Result<List<RecommendRouteTitle>>()
        HttpManager.loadRecommendRouteTitle(HttpSubscriber(r, resumedLifecycle()))
        waitFor("road_list") { r.done }
        // The reset backend answers road_list with three routes.
        assertEquals(3, r.data!!.size)
        assertTrue(r.data!!.all { it.road_name.isNotEmpty() })
    }

    @Test
    fun failureCodeAndMessageReachOnError() {
        val r = Result<UserProfile>()
        HttpManager.login(HttpSubscriber(r, resumedLifecycle()), "demo@example.com", "wrong-pass")
        waitFor("login") { r.done }
        assertEquals(null, r.data)
        // The message is passed as the assertion text, so a wrong code shows what the server said.
        assertEquals(r.msg, 400, r.code)
        assertEquals("密码错误，请重新输入", r.msg)

        // A failure without a message still reaches onError, with the default code.
        val bare = Result<UserProfile>()
        // Observable.error fails as soon as it is subscribed, with no network or looper involved,
        // so the code can be checked right away; the exception carries no message.
        Observable.error<UserProfile>(IllegalStateException()).subscribe(HttpSubscriber(bare, resumedLifecycle()))
        assertEquals(ApiException.code_Default, bare.code)
    }

    @Test
    fun missingTokenIs405() {
        val r = Result<UserProfile>()
        // No login happens in this test, so the request goes out without a token.
        HttpManager.getUserInfo(HttpSubscriber(r, resumedLifecycle()))
        waitFor("users/info") { r.done }
        assertEquals(r.msg, 405, r.code)
    }
}
