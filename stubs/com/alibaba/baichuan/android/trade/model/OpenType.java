/*
 * Plain stand-in for the Alibaba Baichuan trade SDK's OpenType, written for this project from the app's
 * calls.
 */
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto,
    Native
}
