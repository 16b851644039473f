/*
 * Binds the pull-to-refresh grid in the fragment's layout to the paged loading of its base class.
 * Pulling down reloads page 1 and pulling up asks for the next page; both reuse the stored request
 * parameters and URL.
 */
package com.garsalix.edu.kindergartenv2;

import android.view.View;
import android.widget.GridView;

import cn.dorneza.all.model.HttpStatus;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.holoeverywhere.LayoutInflater;

public abstract class GridViewBaseFragment<T extends HttpStatus, K extends HttpStatus> extends PullToRefreshBaseFragment<T, K, PullToRefreshGridView> {

	/**
	 * The grid is found by id inside convertView, so that view must already be inflated. The grid
	 * is also kept in mListView for the base class.
	 */
	public PullToRefreshGridView onCreatePullToRefreshListView(LayoutInflater inflater, View convertView) {
        mListView = ((PullToRefreshGridView) convertView.findViewById(R.id.id_pull_listview));
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                setLastUpdatedLabel(refreshView);
                mPageIndex = 1;
                onLoadData(mParams, mApiUrl);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                setLastUpdatedLabel(refreshView);
                // The index is raised before the load is issued, so after page 1 a pull-up runs
                // with index 2. Only a pull-down sets it back to 1.
                mPageIndex++;
                onLoadData(mParams, mApiUrl);
            }

        });

        mListView.setAdapter(getAdapter());
        return mListView;
    }
}
