/*
 * Contract for a view with pull-down refresh and pull-up load-more: each can be enabled and given
 * tip labels, refresh can be started, both can be stopped, and OnRefreshListener receives both
 * triggers.
 */
package com.belnenia.ui.view.pulltorefresh;

/**
 * 上拉下拉刷新，加载更多的接口<br>
 */
public interface IPullToRefresh {

    public void setPullRefreshEnable(boolean enable);

    public void setPullLoadEnable(boolean enable);

    public void setFooterTipLabel(String preLabel, String label);

    public void setHeaderTipLabel(String preLabel, String label);

    public void startRefreshing();

    public void startRefreshingAndScrollBack();

    public void stopRefresh();

    public void stopLoadMore();

    public interface OnRefreshListener {
        public void onRefresh();

        public void onLoadMore();
    }

}
