/*
 * Android bound service that keeps a TCP client connection to a position server for one store.
 * Binding passes the IP, port and store id as intent extras, and onBind stores them and starts a
 * reader thread. That thread connects, then parses GB2312 JSON replies and sends type "1" map info
 * and type "2" locations to PositionReceiveListener. Beacon uploads and map requests each run on
 * their own thread, wait on the connectDone latch and then write one line. A failed connect or
 * read sets needReConnectSocket, and the next write call then closes the old socket and starts a
 * new reader thread.
 */
package hyz.work.position;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import hyz.work.position.bean.PositionBeaconBean;
import hyz.work.position.bean.PositionLocationBean;
import hyz.work.position.bean.PositionMapBean;
import hyz.work.position.bean.PositionUploadBean;
import hyz.work.position.listener.PositionLogListener;
import hyz.work.position.listener.PositionReceiveListener;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionSocketService extends Service {
    /**
     * Sent by requestMapInfo as a bare text line, not as JSON.
     */
    private static final String REQUEST_MAP_INFO = "getMapidFloorStatus";
    /**
     * Used when the binding intent has no port extra.
     */
    private static final int DEF_SERVER_PORT = 50006;
    /**
     * Extra keys written by bindPositionSocketService and read back in onBind.
     */
    private static final String INTENT_POSITION_IP = "INTENT_POSITION_IP";
    private static final String INTENT_POSITION_PORT = "INTENT_POSITION_PORT";
    private static final String INTENT_POSITION_UNION_ID = "INTENT_POSITION_UNION_ID";

    /**
     * Set only in the reader thread's catch block, and checked and cleared by checkReConnect.
     */
    private boolean needReConnectSocket = false; // Socket是否需要重新

    /**
     * Replaced by each reader thread and set to null by closeSocket; writer threads read it only
     * after the latch is released.
     */
    private Socket mSocketClient;
    /**
     * Counted down when the reader thread's connect attempt ends; writes wait for it, so that one
     * made while connecting finds the socket.
     */
    private volatile CountDownLatch connectDone;
    private DataInputStream dataInputStream;
    /**
     * Cleared only in onDestroy. The read loop checks it once per received reply.
     */
    private boolean isRunning = true; // 后台子线程是否在运行。
    /**
     * Set true before each reply is read and false after a read or connect failure; isConnecting()
     * exposes it.
     */
    private boolean isConnecting = false;

    private final IBinder localBinder = new LocalBinder();

    private String mIp;// 位置服务器IP
    private int mPort;// 位置服务器端口
    private String mUnionId;// 门店ID

    {
        // -1 表示未设置方向，上传时发送 "null"
        orient = -1;
    }

    /**
     * Read by each UploadThread at the moment it builds its message.
     */
    private int orient;

    /**
     * One instance is made per connect attempt, with the IP and port set before start.
     */
    private class SocketReceiveThread extends Thread {
        private String mIp;
        private int mPort;

        void setIp(String ip) {
            this.mIp = ip;
        }

        void setPort(int port) {
            this.mPort = port;
        }

        @Override
        public void run() {
            try {
                // Blocks until the connection is made or fails; a failure goes to the catch below,
                // which releases the latch so that waiting writers are not blocked.
                mSocketClient = new Socket(mIp, mPort); //客户端

                // A timeout is thrown as SocketTimeoutException, which is an IOException, so it
                // lands in the catch and flags a reconnect.
                mSocketClient.setSoTimeout(10 * 1000);// 10秒如果没有接收到数据，Socket则会抛出异常，需要(重新连接)。

                dataInputStream = new DataInputStream(mSocketClient.getInputStream());
                // Released only after the streams exist, so writers that wake up find a connected
                // socket.
                connectDone.countDown();
                // Server text is decoded as GB2312 and read one JSON value at a time, however the
                // reads split or join them. A parse failure ends the thread and flags a reconnect.
                JsonReader jsonReader = new JsonReader(new InputStreamReader(dataInputStream, "gb2312"));
                // Lenient mode lets the reader accept several top-level values in one stream.
                jsonReader.setLenient(true);
                // Each reply is read as a generic tree and turned back into text for org.json and
                // the typed Gson parsing.
                TypeAdapter<JsonElement> replies = new Gson().getAdapter(JsonElement.class);
                String recMsg;
                while (isRunning) {
                    // The end of the stream, like a timeout, ends the thread through the catch below.
                    if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        isConnecting = true;
                        recMsg = replies.read(jsonReader).toString();
                        if (!TextUtils.isEmpty(recMsg)) {
                            PositionLogListener.notifyLog("后台返回" + recMsg);
                            // A reply that is not a JSON object throws JSONException, which ends
                            // the thread.
                            JSONObject jsonObject = new JSONObject(recMsg);
                            String type = (String) jsonObject.opt("type");
                            // Any other type has already been logged above and is otherwise
                            // ignored.
                            if (TextUtils.equals(type, "1")) {
                                onReceiveMapInfo(recMsg);
                            } else if (TextUtils.equals(type, "2")) {
                                onReceiveLocation(recMsg);
                            }
                        }
                    } else {
                        throw new IOException("服务器断啦");
                    }
                }

                PositionLogListener.notifyLog("监听线程结束");

            } catch (IOException | NumberFormatException | JSONException e) {// 这些地方异常可以考虑重连。
                PositionLogListener.notifyLog("异常!!(SocketReceiveThread)" + e.getMessage());
                e.printStackTrace();
                isConnecting = false;
                // After a successful connect the latch is already at zero and this has no effect;
                // it matters only when the connect itself failed.
                connectDone.countDown();
                needReConnectSocket = true;
            }
        }

        /**
         * Parse errors are logged and swallowed, so a bad location reply does not end the read
         * loop.
         */
        private void onReceiveLocation(String recMsg) {
            try {
                PositionLocationBean positionLocationBean = new Gson().fromJson(recMsg, PositionLocationBean.class);
                PositionReceiveListener.notifyPosition(positionLocationBean);
            } catch (Exception e) {
                PositionLogListener.notifyLog("异常!!(Gson解析位置信息)");
            }
        }

        private void onReceiveMapInfo(String recMsg) {
            try {
                PositionMapBean positionMapBean = new Gson().fromJson(recMsg, PositionMapBean.class);
                PositionReceiveListener.notifyMapInfo(positionMapBean);
            } catch (Exception e) {
                PositionLogListener.notifyLog("异常!!(Gson解析地图信息)");
            }
        }

    }


    /**
     * Returned from onBind so that clients can call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public PositionSocketService getService() {
            return PositionSocketService.this;
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service when needed, and onBind then begins connecting.
     */
    static public void bindPositionSocketService(Context context, ServiceConnection serviceConnection, String ip, int port, String storeId) {
        Intent intent = new Intent(context.getApplicationContext(), PositionSocketService.class);
        intent.putExtra(INTENT_POSITION_IP, ip);
        intent.putExtra(INTENT_POSITION_PORT, port);
        intent.putExtra(INTENT_POSITION_UNION_ID, storeId);
        context.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Must be given the same ServiceConnection that was used to bind.
     */
    static public void stopService(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
        Intent intent = new Intent(context.getApplicationContext(), PositionSocketService.class);
        context.getApplicationContext().stopService(intent);
    }

    /**
     * Returns the binder at once, before the connection exists; writes made before the connect
     * ends wait on the latch.
     */
    @Override
    public IBinder onBind(Intent intent) {
        mIp = intent.getStringExtra(INTENT_POSITION_IP);
        mPort = intent.getIntExtra(INTENT_POSITION_PORT, DEF_SERVER_PORT);
        mUnionId = intent.getStringExtra(INTENT_POSITION_UNION_ID);
        startSocketConnectThread();// 启动线程连接Socket
        return localBinder;
    }

    private class UploadThread extends Thread {
        /**
         * Holds a copy of the caller's elements taken at construction, so later changes to the
         * caller's list do not affect this upload.
         */
        private Vector<PositionBeaconBean> mBleList = new Vector<>();

        UploadThread(ArrayList<PositionBeaconBean> bleList) {
            mBleList.addAll(bleList);
        }

        @Override
        public void run() {
            try {
                // checkReConnect runs before this thread starts, so this waits on the latch of any
                // reconnect it started.
                connectDone.await();
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mSocketClient.getOutputStream());
                BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                // Autoflush is on, so println sends the line at once.
                PrintWriter printWriter = new PrintWriter(bufferedWriter, true);
                // An orient of -1 is sent as "null", and any other value as its digits, for
                // example 90 is sent as "90".
                PositionUploadBean upload = new PositionUploadBean("1", null, orient == -1 ? "null" : Integer.toString(orient), "65535;1", PositionBeaconBean.generateUploadString(mBleList, mUnionId));
                printWriter.println(upload.generateUploadString());
                printWriter.flush();
            } catch (Exception e) {
                PositionLogListener.notifyLog("异常!!(uploadPosition)" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * A null list returns before the reconnect check, while an empty list still runs the check but
     * sends nothing.
     */
    public void uploadPosition(ArrayList<PositionBeaconBean> bleList) {
        if (null == bleList) {
            return;
        }

        checkReConnect();// 检测是否需要重连Socket

        if (bleList.isEmpty()) {
            return;
        }
        // Each call has its own thread with no shared lock, so concurrent uploads may be written
        // in any order.
        UploadThread uploadThread = new UploadThread(bleList);
        uploadThread.start();
    }

    /**
     * Pushes the given bean to the listeners as if it had been received, without using the socket.
     */
    public void testLocation(PositionLocationBean positionBean) {
        PositionReceiveListener.notifyPosition(positionBean);
    }

    public void testMap(PositionMapBean positionBean) {
        PositionReceiveListener.notifyMapInfo(positionBean);
    }

    public void requestMapInfo() {
        // Any reply is handled by the reader thread's dispatch by type, not by this thread.
        checkReConnect();
        new Thread() {
            @Override
            public void run() {
                try {
                    connectDone.await();
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mSocketClient.getOutputStream());
                    BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                    PrintWriter printWriter = new PrintWriter(bufferedWriter, true);
                    printWriter.println(REQUEST_MAP_INFO);
                    printWriter.flush();
                } catch (Exception e) {
                    PositionLogListener.notifyLog("异常!!(requestMapInfo)" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void startSocketConnectThread() {
        PositionLogListener.notifyLog("启动Socket线程" + " IP:" + mIp + "端口:" + mPort + "uid:" + mUnionId);
        // A fresh latch is created before the thread starts, so writers started after this point
        // wait for this attempt.
        connectDone = new CountDownLatch(1);
        SocketReceiveThread socketReceiveThread = new SocketReceiveThread();
        socketReceiveThread.setIp(mIp);
        socketReceiveThread.setPort(mPort);
        socketReceiveThread.start();
    }

    /**
     * A reconnect opens a new socket on a new reader thread. The flag is cleared before that thread
     * starts, so a failure of the new connection sets it again.
     */
    private void checkReConnect() {
        if (needReConnectSocket) {
            needReConnectSocket = false;
            // The old reader thread has already exited, because the flag is set only at the end of
            // its run.
            closeSocket();
            PositionLogListener.notifyLog("重新连接socket");
            startSocketConnectThread();
        }
    }

    /**
     * Each step has its own try block so that one failure does not skip the rest; once the field
     * is null, further calls do nothing.
     */
    private void closeSocket() {
        if (null != mSocketClient) {
            PositionLogListener.notifyLog("开始关闭socket");

            try {
                dataInputStream.close();
            } catch (Exception e) {
                PositionLogListener.notifyLog("dataInputStream.close()" + e.getMessage());
            }

            try {
                mSocketClient.getInputStream().close();
            } catch (Exception e) {
                PositionLogListener.notifyLog("getInputStream.close()" + e.getMessage());
            }

            try {
                mSocketClient.getOutputStream().close();
            } catch (Exception e) {
                PositionLogListener.notifyLog("getOutputStream.close()" + e.getMessage());
            }

            try {
                mSocketClient.shutdownInput();
            } catch (Exception e) {
                PositionLogListener.notifyLog("shutdownInput" + e.getMessage());
            }

            try {
                mSocketClient.shutdownOutput();
            } catch (Exception e) {
                PositionLogListener.notifyLog("shutdownOutput" + e.getMessage());
            }

            try {
                mSocketClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocketClient = null;
            PositionLogListener.notifyLog("成功关闭socket");
        }
    }

    /**
     * Takes effect only for uploads whose thread builds its message after this call.
     */
    public void setOrient(int orient) {
        this.orient = orient;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The read loop ends only after the current reply, so the socket is also closed.
        isRunning = false;
        // Closing the socket breaks a read that is blocked in peek, which ends the reader thread
        // through its catch.
        closeSocket();
    }
}
