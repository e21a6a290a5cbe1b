/*
 * Plain stand-in for the Alibaba Baichuan trade SDK's AlibcTradeInitCallback, written for this project
 * for the app's initialisation: the result of AlibcTradeSDK.asyncInit.
 */
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
