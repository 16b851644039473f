/*
 * Base for fragments whose main view holds a pull-to-refresh list. After the inherited LoadView
 * builds the main view, the subclass creates the list from it, the list is stored in mListView,
 * and a header hook receives the list and the main view. It also formats the current date and time
 * as the list's last-updated label.
 */
package com.garsalix.edu.kindergartenv2;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.dorneza.all.model.HttpStatus;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.holoeverywhere.LayoutInflater;

public abstract class PullToRefreshBaseFragment<T extends HttpStatus, K extends HttpStatus, V extends PullToRefreshBase<? extends AbsListView>>
        extends HoloListViewFragment<T, K, V> {

    public PullToRefreshBaseFragment() {
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container,
                         int layout_Main) {
        View convertView = super.LoadView(inflater, container, layout_Main);
        mListView = onCreatePullToRefreshListView(inflater, convertView);
        addHeadViewBeforSetAdapter(mListView, convertView);
        return convertView;
    }

    /**
     * Does nothing by default; subclasses override it to add header views.
     */
    public void addHeadViewBeforSetAdapter(final V listView, final View mainView) {
    }

    public void setLastUpdatedLabel(PullToRefreshBase<?> mPullToRefreshBase) {
        String label = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // The label combines abbreviated date and time and is shown in the loading layout of the
        // given list.
        mPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    public final V getPullToRefreshListView() {
        return mListView;
    }

    /**
     * Must find the list in mainView and return it; the result replaces mListView.
     */
    public abstract V onCreatePullToRefreshListView(LayoutInflater inflater,
                                                    final View mainView);

}
