/*
 * Plain stand-in for the Alibaba Baichuan trade SDK's AlibcTrade, written for this project from the app's
 * calls: openByUrl opens the URL with an ACTION_VIEW intent (the Taobao app or a browser, whichever
 * handles it) and reports onFailure(-1, message) when nothing can. The WebView arguments, show, taoke and
 * track parameters are not used. Returns 0.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;

import java.util.Map;

public class AlibcTrade {

    public static int openByUrl(Activity activity, String identity, String url, WebView webView,
                                WebViewClient webViewClient, WebChromeClient webChromeClient,
                                AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                Map<String, String> trackParams, AlibcTradeCallback callback) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onFailure(-1, "没有可以打开该链接的应用");
            }
        }
        return 0;
    }
}
