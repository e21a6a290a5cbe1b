/*
 * Plain stand-in for the Alibaba Baichuan trade SDK's AlibcTradeCallback, written for this project from
 * the app's calls: the result of AlibcTrade.openByUrl.
 */
package com.alibaba.baichuan.trade.biz;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {

    void onTradeSuccess(AlibcTradeResult tradeResult);

    void onFailure(int code, String msg);
}
