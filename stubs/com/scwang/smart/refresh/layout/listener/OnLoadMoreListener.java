// Stand-in replacement for SmartRefreshLayout's OnLoadMoreListener, written for this project from the
// app's calls: setOnLoadMoreListener { refreshLayout -> }.
package com.scwang.smart.refresh.layout.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
