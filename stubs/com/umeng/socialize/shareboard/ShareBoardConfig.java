/*
 * Plain stand-in for the share/sign-in SDK's ShareBoardConfig, written for this project from the app's
 * calls: the look of the share board. The stand-in's plain board uses only the cancel button text.
 */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    public static final int BG_SHAPE_NONE = 0;

    private String mCancelButtonText = "取消";

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setTitleVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        mCancelButtonText = text;
        return this;
    }

    public String getCancelButtonText() {
        return mCancelButtonText;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        return this;
    }
}
