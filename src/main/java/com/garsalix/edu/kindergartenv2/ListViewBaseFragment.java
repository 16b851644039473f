/*
 * Concrete list variant. It finds the pull-to-refresh list in the main view, wires pull-down to
 * page 1 and pull-up to the next page, and attaches the shared adapter.
 */
package com.garsalix.edu.kindergartenv2;

import android.view.View;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.IListEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

/**
 * SimpleFragment with listview
 */
public abstract class ListViewBaseFragment<T extends IListEntity<K>, K extends HttpStatus>
        extends PullToRefreshBaseFragment<T, K, PullToRefreshListView> {

    public ListViewBaseFragment() {
    }

    @Override
    public PullToRefreshListView onCreatePullToRefreshListView(
            LayoutInflater inflater, final View mainView) {
        mListView = (PullToRefreshListView) mainView.findViewById(R.id.id_pull_listview);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        setLastUpdatedLabel(refreshView);
                        // Pull-down always restarts from the first page.
                        mPageIndex = 1;
                        onLoadData(mParams, mApiUrl);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        setLastUpdatedLabel(refreshView);
                        // Incremented before the request. onHttpFailure lowers it again if the
                        // load fails, and onHttpSuccess enables pull-up only while rows remain.
                        mPageIndex++;
                        onLoadData(mParams, mApiUrl);
                    }
                });
        ShareApp.PullListView_AddSound(mListView);
        // Calling getAdapter here creates mAdapter before any response arrives, which
        // onHttpSuccess relies on.
        mListView.setAdapter(getAdapter());
        return mListView;
    }


}
