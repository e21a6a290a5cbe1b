package com.calvonex.smart.sxbwg.m.push

import android.os.Looper
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.calvonex.smart.sxbwg.m.push.common.LocationPushBean
import com.calvonex.smart.sxbwg.m.push.common.PushCallback
import com.calvonex.smart.sxbwg.m.push.common.PushConfig
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.Socket
import java.nio.charset.Charset
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * 推送长连接
 */
class PushManager(private val pushConfig: PushConfig) : AnkoLogger {
    private var pushCallback: PushCallback? = null
    private var isConnected = false

    private val heartThread = Executors.newScheduledThreadPool(1)
    private val mainExecutor = MainExecutor(Looper.getMainLooper())

    private var socket: Socket? = null
    /**
     * 输入流
     */
    private var isReader: JsonReader? = null
    /**
     * 输出流
     */
    private var osWriter: OutputStreamWriter? = null

    /**
     * 用于连接、接收和发送的线程池
     */
    private val threadPool = Executors.newCachedThreadPool()

    /** 是否需要重复连接*/
    var isContinue: Boolean = false

    /** True while a connect and its retries run, so that no second one starts beside it. */
    private val connecting = AtomicBoolean(false)

    init {
        // Blank ip or zero port throws IllegalArgumentException before any connection or heartbeat
        // thread starts.
        require(!(pushConfig.ip.isBlank() || pushConfig.port == 0)) { "Illegal parameters" }
        connect()
        heartbeat()
        // Set after the heartbeat is scheduled, so a heartbeat failure before this line does not
        // reconnect.
        isContinue = true
    }

    private fun connect() {
        // After close() has shut the pool down, this stops the retry chain below; while one connect
        // runs, no other starts.
        if (threadPool.isShutdown || !connecting.compareAndSet(false, true)) return
        threadPool.execute {
            try {
                // The previous connection is closed, which also ends its receive loop.
                socket?.close()
                socket = Socket(pushConfig.ip, pushConfig.port)
                // Lenient, so that it reads one message after another.
                isReader = JsonReader(InputStreamReader(socket?.getInputStream(), Charset.forName("UTF-8"))).apply { isLenient = true }
                osWriter = OutputStreamWriter(socket?.getOutputStream())
                printLog("connect status: ${socket?.isConnected}")
                mainExecutor.post { pushCallback?.onConnectionChange(true) }
                // Must be true before receive(), whose loop runs only while connected.
                isConnected = true
                connecting.set(false)
                receive()
            } catch (e: Exception) {
                printLog("connect status: failed")
                mainExecutor.post { pushCallback?.onConnectionChange(false) }
                isConnected = false
                try {
                    Thread.sleep(500)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                // Retries every 500 ms with no limit until the pool is shut down; no other connect
                // starts before this one.
                connecting.set(false)
                connect()
            }
        }
    }

    /**
     * 心跳包
     */
    private fun heartbeat() {
        // First beat runs immediately, then every 3000 ms; sendUrgentData throws on a dead socket,
        // which triggers a reconnect.
        heartThread.scheduleAtFixedRate({
            try {
                if (isConnected) {
                    Log.e(TAG, "connect info: disconnected，connect right")
                    socket?.sendUrgentData(0xFF)
                }
            } catch (e: Exception) {
                Log.e(TAG, "connect info: disconnected，connect again")
                mainExecutor.post { pushCallback?.onConnectionChange(false) }
                isConnected = false
                if (isContinue) {
                    connect()
                }
            }
        }, 0, 3000, TimeUnit.MILLISECONDS)
    }

    /**
     * 接收推送消息
     */
    private fun receive() {
        threadPool.execute {
            val gson = GsonBuilder().setLenient().create()
            // Exits when isConnected turns false, the socket or reader is null, or the stream ends
            // or fails to read; the heartbeat then finds the connection broken and reconnects.
            while (isConnected && socket != null) {
                val reader = isReader ?: break
                try {
                    if (reader.peek() == JsonToken.END_DOCUMENT) break
                    // Each JSON value is parsed as one LocationPushBean, however the reads split or
                    // join the messages.
                    val response: LocationPushBean =
                            gson.fromJson(gson.getAdapter(JsonElement::class.java).read(reader), LocationPushBean::class.java)
                    dealResponse(response)
                    info { "=============${response.type}==========${response.send_content}" }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Errors are reported as level 2 on the pool thread, not the main looper. A
                    // message that is no LocationPushBean is skipped; a read error ends the loop.
                    pushCallback?.onLogReceived(2, e.toString())
                    if (e is IOException) break
                }
            }
        }
    }


    private fun dealResponse(response: LocationPushBean) {
        // Unknown types are ignored; "heart" is answered through send().
        when (response.type) {
            "heart" -> {
                send("heart_response")
            }
            "bind" -> {
                mainExecutor.post {
                    pushCallback?.bindDevice2ClientId(
                        response.client_id
                    )
                }
            }
            "sent_msg" -> {
                mainExecutor.post {
                    pushCallback?.onReceiveMsg(response.send_content)
                }
            }
        }
    }

    /**
     * 发送数据
     */
    fun send(content: String) {
        threadPool.execute {
            if (this.isConnected && socket != null && osWriter != null) {//这里判断socket，免得一开始构造函数就send造成空指针
                try {
                    printLog("send data: $content")
                    pushCallback?.onLogReceived(1, content)
                    // The peer expects every message to end with a newline.
                    osWriter?.write(content + "\n")//消息以换行结尾
                    osWriter?.flush()
                } catch (e: Exception) {
                    e.printStackTrace()
                    pushCallback?.onLogReceived(1, e.toString())
                }
            } else {
                // Sending while not connected counts as a disconnect and starts a reconnect, unless
                // one is already running.
                mainExecutor.post { pushCallback?.onConnectionChange(false) }
                isConnected = false
                connect()
            }
        }
    }

    /**
     * 停止连接
     */
    fun close() {
        isConnected = false
        // Cleared so a failing heartbeat no longer reconnects.
        isContinue = false
        try {
            socket?.close()
            isReader?.close()
            osWriter?.close()
            // After shutdown, connect() returns at once, so retries end.
            this.threadPool.shutdownNow()
            this.heartThread.shutdownNow()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun printLog(content: String) {
        if (pushConfig.debug) {
            Log.i(TAG, content)
        }
    }

    fun setPushCallback(callback: PushCallback) {
        this.pushCallback = callback
    }

    companion object {
        const val TAG = "PushManager"
    }
}
