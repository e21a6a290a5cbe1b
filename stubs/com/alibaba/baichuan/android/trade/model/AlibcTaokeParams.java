/*
 * Plain stand-in for the Alibaba Baichuan trade SDK's AlibcTaokeParams, written for this project from the
 * app's calls (the app passes null).
 */
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {
}
