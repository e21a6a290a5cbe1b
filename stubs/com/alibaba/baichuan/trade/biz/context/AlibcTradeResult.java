/*
 * Plain stand-in for the Alibaba Baichuan trade SDK's AlibcTradeResult, written for this project from the
 * app's calls.
 */
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
