package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import org.holoeverywhere.widget.ListView;

/**
 * Stand-in for the PullToRefresh library (com.handmark): the list form. The refresh row is the
 * list's first header, so one internal header row comes before any the app adds.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        list.addHeaderView(mHeader, null, false);
        return list;
    }
}
