// Stand-in replacement for SmartRefreshLayout's OnRefreshListener, written for this project from the
// app's calls: setOnRefreshListener { refreshLayout -> }.
package com.scwang.smart.refresh.layout.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
