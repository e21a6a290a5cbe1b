/*
 * Plain stand-in for the Alibaba Baichuan trade SDK's AlibcShowParams, written for this project from the
 * app's calls: how a page should be opened. The stand-in always hands the URL to the system.
 */
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    private OpenType mOpenType = OpenType.Auto;
    private String mClientType;
    private String mBackUrl;

    public OpenType getOpenType() {
        return mOpenType;
    }

    public void setOpenType(OpenType openType) {
        mOpenType = openType;
    }

    public String getClientType() {
        return mClientType;
    }

    public void setClientType(String clientType) {
        mClientType = clientType;
    }

    public String getBackUrl() {
        return mBackUrl;
    }

    public void setBackUrl(String backUrl) {
        mBackUrl = backUrl;
    }
}
