/*
 * A callback for row clicks, with the view id and the adapter position.
 */
package com.calvonex.smart.sxbwg.m.listener;

/**
 * RecycleView适配器点击事件
 */

public interface RvListener {

    void onItemClick(int id, int position);

}
