/*
 * Keeps a TCP connection to a push server on a background thread and turns what arrives into
 * subclass callbacks. onStartCommand stores the device number, IP and port, starts a PushThread
 * and registers mReceiver; the receiver restarts the thread when a value changes or the network
 * connects. Each thread decodes its reads and rewrites them into a JSON array, then dispatches
 * each item: bind calls bindDevice, heart answers on_line, send_msg calls dealPush. Threads share
 * the flags map, keyed by the values themselves, and the client field, which points at the newest
 * thread's socket.
 */
package com.calvonex.smart.sxbwg.m.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.calvonex.smart.sxbwg.m.push.common.Intents;
import com.calvonex.smart.sxbwg.m.push.entity.PushBean;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础推送服务
 * 在使用的service中继承此类，实现bindDevice与dealPush方法。
 * <p>启动服务时必须传入的参数：
 * 设备号:Extra.DEVICE_NO
 * 服务器ip:Extra.SERVER_IP
 */
public abstract class BasePushService extends Service {

    /**
     * Current connection values; startPush copies them into each new thread, so a running thread
     * keeps the values it started with.
     */
    private String deviceNo;
    private String serverIp;
    private String serverPort;

    //控制服务启停的标记
    private HashMap<String, Boolean> flags = new HashMap<>();

    /**
     * The latest thread's socket, made unconnected in startPush. Closing it ends that thread, even
     * one still connecting; each thread reads and writes only its own.
     */
    private Socket client;

    /**
     * Service's default result lets the system restart the service with a null intent, which the
     * check below turns into a no-op.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // 若传入推送相关的参数，则启动推送服务
            if (intent.hasExtra(Intents.Extra.SERVER_IP) && intent.hasExtra(Intents.Extra.DEVICE_NO)) {
                    this.serverIp = intent.getExtras().getString(Intents.Extra.SERVER_IP);
                    this.deviceNo = intent.getExtras().getString(Intents.Extra.DEVICE_NO);
                    this.serverPort = intent.getExtras().getString(Intents.Extra.SERVER_PORT, "8282");
                    // A non-numeric port makes Integer.valueOf throw in the thread. The exception is
                    // caught and the thread ends without connecting.
                    startPush();
                    registerReceiver();
                    Log.i("PUSH_SERVICE", "start push service");
            } else {
                Toast.makeText(this, "请传入设备号、服务器IP及端口（可选，默认8282）", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered only when the service was started with the push extras.
        if (receiverRegistered) unregisterReceiver(mReceiver);
        // Closing the socket ends the running thread's blocking read.
        flags.put(deviceNo, false);
        flags.put(serverIp, false);
        closeSocket(client);
    }

    /**
     * 将服务绑定设备的方法
     *
     * @param client_id 服务端返回的client对象号，用此值作为绑定
     * @param deviceNo  此设备号
     */
    public abstract void bindDevice(String client_id, String deviceNo);

    /**
     * 处理消息数据的方法
     *
     * @param send_type  消息类型
     * @param send_content 消息的文本内容
     */
    public abstract void dealPush(String send_type, String send_content);


    /**
     * onReceive runs on the main thread, and only the four actions in registerReceiver's filter
     * reach this switch.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intents.Action.CHANGE_DEVICE_NO:
                    // The old value is marked false before it is replaced. startPush closes the old
                    // thread's socket, and the new thread starts with the new value.
                    flags.put(deviceNo, false);
                    deviceNo = intent.getStringExtra(Intents.Extra.DEVICE_NO);
                    startPush();
                    break;
                // Same order as for the device number: mark the old IP false, replace the field,
                // then restart the thread.
                case Intents.Action.CHANGE_SERVER_IP:
                    flags.put(serverIp, false);
                    serverIp = intent.getStringExtra(Intents.Extra.SERVER_IP);
                    startPush();
                    break;
                case Intents.Action.CHANGE_SERVER_PORT:
                    flags.put(serverPort, false);
                    serverPort = intent.getStringExtra(Intents.Extra.SERVER_PORT);
                    startPush();
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    //当连接网络时，启动服务
                    // The sticky broadcast delivered on registering is skipped: the push has just started.
                    if (isConnected(context) && !isInitialStickyBroadcast()) {
                        // A connect broadcast starts a new thread with the current values in place
                        // of the running one.
                        startPush();
                    }
                    break;
            }
        }
    };

    /**
     * Set by registerReceiver and read in onDestroy, because unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    private void registerReceiver() {
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intents.Action.CHANGE_DEVICE_NO);
        filter.addAction(Intents.Action.CHANGE_SERVER_IP);
        filter.addAction(Intents.Action.CHANGE_SERVER_PORT);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the flag overload is used. RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts of the change actions out, while the system connectivity broadcast still
        // arrives.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(mReceiver, filter);
    }

    /**
     * Closes the current socket, then hands a new unconnected socket and snapshots of the three
     * values to a new PushThread. The fields must be updated before this call, as the receiver
     * does, so that the new thread gets the new values.
     */
    private void startPush() {
        // Only one thread runs: the previous one ends when its socket closes.
        closeSocket(client);
        PushThread pushThread = new PushThread();
        // The field is replaced before the thread starts, so a later startPush or onDestroy closes
        // this thread's socket.
        pushThread.setClient(client = new Socket());
        pushThread.setDeviceNo(deviceNo);
        pushThread.setServerIp(serverIp);
        pushThread.setServerPort(serverPort);
        pushThread.start();
    }

    /**
     * Accepts null, which is the case on the first startPush.
     */
    private static void closeSocket(Socket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class that uses the outer flags map and calls bindDevice and dealPush from this
     * background thread, not the main thread.
     */
    private class PushThread extends Thread {

        /**
         * Per-thread copies, fixed before start and used as this thread's flags keys.
         */
        private Socket client;
        private String deviceNo;
        private String serverIp;
        private String serverPort;

        public String getDeviceNo() {
            return deviceNo;
        }

        public String getServerIp() {
            return serverIp;
        }


        public String getServerPort() {
            return serverPort;
        }


        public void setClient(Socket client) {
            this.client = client;
        }

        public void setDeviceNo(String deviceNo) {
            this.deviceNo = deviceNo;
        }

        public void setServerIp(String serverIp) {
            this.serverIp = serverIp;
        }

        public void setServerPort(String serverPort) {
            this.serverPort = serverPort;
        }

        @Override
        public void run() {
            // Because the keys are the values themselves, a new thread that shares a value with an
            // old one sets that shared entry back to true; the old thread still ends because its
            // socket was closed.
            flags.put(getServerIp(), true);
            flags.put(getDeviceNo(), true);
            flags.put(getServerPort(),true);
            try {
                client.connect(new InetSocketAddress(getServerIp(), Integer.valueOf(getServerPort())));
                DataInputStream dis = new DataInputStream(client.getInputStream());
                // Each read, up to 10000 bytes, is decoded and parsed by itself.
                byte[] buffer = new byte[10000];
                int length;
                // The flags are checked once before each read, so a false value ends the loop only
                // after the current read returns.
                while (flags.get(getDeviceNo()) && flags.get(getServerIp()) && flags.get(getServerPort())) {
                    length = dis.read(buffer);
                    // 服务端关闭连接时结束读取
                    if (length < 0) {
                        break;
                    }
                    if (length > 0) {
                        String info = new String(buffer, 0, length, "gb2312");
                        //防止未收到打印信息
                        if (!TextUtils.isEmpty(info)){
                            //对打印信息进行格式化处理
                            String textPrint = formatMsg(info);
                            //解析信息
                            String temp = "[" + textPrint + "]";
                            // Example: a read holding {"type":"heart",...}{"type":"bind",...}
                            // leaves formatMsg as two objects joined by one comma, and the
                            // brackets make a two-item array that json2List turns into two beans.
                            List<PushBean> msgs = json2List(temp);

                            // Items are handled in the order received; a read that fails to parse
                            // yields an empty list and no callbacks.
                            for (PushBean bean : msgs) {
                                switch (bean.getType()) {
                                    case "bind":
                                        bindDevice(bean.getClient_id(), getDeviceNo());
                                        break;
                                    case "heart":
                                        // Each heart item gets one on_line line written back on
                                        // this thread's socket.
                                        sendMsg("on_line");
                                        break;
                                    case "send_msg":
                                        // Called once per send_msg item with its send_type and the
                                        // item's own JSON, whose act_param PushService reads.
                                        // Other types are ignored.
                                        dealPush(bean.getSend_type(), bean.getJson());
                                        break;
                                }
                            }
                        }
                    }
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            } finally {
                closeSocket(client);
            }
        }

        /**
         * Html.fromHtml removes markup and decodes entities before the commas are fixed. Input
         * that is already separated keeps a single comma: {"a":1},{"b":2} becomes
         * {"a":1},,{"b":2}, after the first replace, then {"a":1},{"b":2}, and the trailing comma
         * is cut.
         */
        private String formatMsg(String info) {
            //由于收到的文本信息是html格式，所以需要转为文本。
            String formatted = Html.fromHtml(info).toString();

            //防止 "}" 后少 "," ，导致无法解析数据
            formatted = formatted.replace("}", "},");

            //若出现 ",," ，导致无法解析数据
            formatted = formatted.replace(",,", ",");

            // {"a":1}{"b":2} becomes {"a":1},{"b":2}, and the trailing comma is dropped.
            return formatted.endsWith(",") ? formatted.substring(0, formatted.length() - 1) : formatted;
        }

        /**
         * 将Json字符串数据解析为集合
         *
         * @param data Json数组字符串
         * @return 返回解析后的数据集合
         */
        private List<PushBean> json2List(String data) {
            List<PushBean> list = new ArrayList<>();
            // The first JSONException ends the loop: items already added are returned and later
            // ones are dropped.
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    PushBean pushBean = new PushBean();
                    // getString throws when a key is absent, so every item needs client_id, type,
                    // send_type and send_content, even items whose type uses none of them.
                    pushBean.setClient_id(object.getString("client_id"));
                    pushBean.setType(object.getString("type"));
                    pushBean.setSend_type(object.getString("send_type"));
                    pushBean.setSend_content(object.getString("send_content"));
                    // The object's own text, which send_msg items pass to dealPush.
                    pushBean.setJson(object.toString());
                    list.add(pushBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Wraps the socket's output stream anew on each call and never closes the writers, because
         * closing them would close the socket's stream and with it the socket. Any failure is
         * printed and the read loop carries on.
         */
        private void sendMsg(String msg) {
            try {
                OutputStreamWriter os = new OutputStreamWriter(client.getOutputStream());
                BufferedWriter bw = new BufferedWriter(os);
                PrintWriter out = new PrintWriter(bw, true);
                out.println(msg);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Returns true only when an active network exists and its state is CONNECTED; a null
     * ConnectivityManager or no active network gives false.
     */
    private boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }
}
