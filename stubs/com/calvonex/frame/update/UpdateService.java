/*
 * Plain stand-in for the maker's app update service, written for this project from the app's calls.
 * build(activity) asks the backend replacement for the newest version (GET
 * http://<server_host>:<port_http>/api/app/version, answering {"code":200,"msg":"","datas":{"version_code":N,
 * "version_name":"x","url":"...","content":"..."}}) off the main thread, host and port read from the app's
 * resources by name. On the main thread it then shows a dialog with the new version's content when that
 * version is newer than the app's (its button opens the version's url), otherwise, with showToast, a toast
 * with the tip content. A failed check shows a toast only with showToast. The id, secret, channel and
 * device id are accepted for the callers' signature and not used.
 */
package com.calvonex.frame.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService {

    public static class Builder {
        private final int mVersionCode;
        private boolean mShowToast;
        private String mTipContent = "已是最新版本";

        private Builder(int versionCode) {
            mVersionCode = versionCode;
        }

        public static Builder create(String appId, String appSecret, String channel, int versionCode, String deviceId) {
            return new Builder(versionCode);
        }

        /** Whether the result is toasted when there is no newer version or the check fails. */
        public Builder showToast(boolean showToast) {
            mShowToast = showToast;
            return this;
        }

        /** The toast text when the app is up to date. */
        public Builder setTipContent(String tipContent) {
            mTipContent = tipContent;
            return this;
        }

        /** Starts the check for the activity. */
        public UpdateService build(Activity activity) {
            UpdateService service = new UpdateService(activity, mVersionCode, mShowToast, mTipContent);
            service.check();
            return service;
        }
    }

    private static final int TIMEOUT = 10000;

    private final Activity mActivity;
    private final int mVersionCode;
    private final boolean mShowToast;
    private final String mTipContent;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private UpdateService(Activity activity, int versionCode, boolean showToast, String tipContent) {
        mActivity = activity;
        mVersionCode = versionCode;
        mShowToast = showToast;
        mTipContent = tipContent;
    }

    private void check() {
        final String address = versionUrl(mActivity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject version;
                try {
                    version = fetch(address);
                } catch (Exception e) {
                    version = null;
                }
                final JSONObject result = version;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }, "UpdateService").start();
    }

    private static String versionUrl(Context context) {
        Resources resources = context.getResources();
        String pkg = context.getPackageName();
        int hostId = resources.getIdentifier("server_host", "string", pkg);
        int portId = resources.getIdentifier("port_http", "integer", pkg);
        if (hostId == 0 || portId == 0) {
            return null;
        }
        return "http://" + resources.getString(hostId) + ":" + resources.getInteger(portId) + "/api/app/version";
    }

    /** The "datas" object of a successful answer. */
    private static JSONObject fetch(String address) throws Exception {
        if (address == null) {
            throw new IllegalStateException("server_host or port_http missing");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            JSONObject body = new JSONObject(out.toString("UTF-8"));
            if (body.optInt("code") != 200) {
                throw new IllegalStateException(body.optString("msg"));
            }
            return body.getJSONObject("datas");
        } finally {
            connection.disconnect();
        }
    }

    private void onResult(JSONObject version) {
        if (mActivity.isFinishing()) {
            return;
        }
        if (version == null) {
            if (mShowToast) {
                Toast.makeText(mActivity, "检查更新失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (version.optInt("version_code") > mVersionCode) {
            showUpdateDialog(version.optString("version_name"), version.optString("content"), version.optString("url"));
        } else if (mShowToast) {
            Toast.makeText(mActivity, mTipContent, Toast.LENGTH_SHORT).show();
        }
    }

    private void showUpdateDialog(String versionName, String content, final String url) {
        new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(content)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (url == null || url.isEmpty()) {
                            return;
                        }
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mActivity, "无法打开下载地址", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }
}
