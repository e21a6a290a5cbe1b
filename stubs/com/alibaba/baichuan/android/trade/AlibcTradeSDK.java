/*
 * Plain stand-in for the Alibaba Baichuan trade SDK's AlibcTradeSDK, written for this project for the
 * app's initialisation: there is no SDK to set up, so asyncInit reports success right away.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
