/*
 * Base fragment for paged pull-to-refresh lists. It owns the adapter, the list view and the
 * current page, adds paging keys to each request and turns a successful list response into adapter
 * data. A pull or an event sets mPageIndex, and onLoadData adds pageIndex and pageSize to the
 * request. onHttpSuccess or onHttpFailure then closes the refresh and sets the pull mode by
 * comparing loaded rows with the reported total. For the four message categories set in ihashCode,
 * transform saves the first page to the local message database and updates a badge, and the
 * fragment listens on EventBus between onCreate and onDestroy.
 */
package com.garsalix.edu.kindergartenv2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.IListEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garsalix.edu.kindergartenv2.adapter.MyBaseAdapter;
import com.garsalix.edu.kindergartenv2.data.AppMsgDB;
import com.garsalix.edu.kindergartenv2.events.DataChangeEvent;
import com.garsalix.edu.kindergartenv2.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public abstract class HoloListViewFragment<T extends HttpStatus, K extends HttpStatus, V extends PullToRefreshBase<? extends AbsListView>>
        extends HoloBaseFragment<T> {

    /**
     * Created lazily by getAdapter. onHttpSuccess uses it without a null check, so getAdapter must
     * run before the first response arrives.
     */
    protected MyBaseAdapter<K> mAdapter;
    protected V mListView;
    /**
     * Holds the item of the row being bound, set just before BindItemView; it only refers to that
     * row during that call.
     */
    protected K mEntityBean;
    protected int mLayout_View_item;
    /**
     * Message category. It stays 0 unless a subclass sets 1000, 1010, 1020 or 1030, and with 0
     * both transform and updateMsgAsync do nothing.
     */
    protected int ihashCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses the main layout for the base class; a subclass that wants another layout must
        // set it after calling super.
        mLayout_View_main = R.layout.listview_title;
        // 创建时向EventBus注册
        EventBus.getDefault().register(this);
    }

    protected MyBaseAdapter<K> getAdapter() {
        if (mAdapter == null) {
            mAdapter = new MyBaseAdapter<K>() {
                @Override
                public View getView(int position, View convertView,
                                    android.view.ViewGroup parent) {
                    return getItemView(position, convertView, parent);
                }
            };
        }
        return mAdapter;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so a destroyed fragment stops receiving events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 接受消息
     *
     * @param dataEvent 数据变更事件
     */
    public void onEvent(DataChangeEvent dataEvent) {
        // Events are addressed by class hash code, so every live instance of the same fragment
        // class reacts to one event.
        if (dataEvent != null && dataEvent.Target == this.getClass().hashCode()) {
            // Clearing isDataLoad lets the next onLoadData() call refresh the list again. Only a
            // PushMsgArrived message reloads at once, starting from page 1.
            isDataRefresh = true;
            isDataLoad = false;
            if (dataEvent.Result != null && dataEvent.Result.getMessage() != null
                    && dataEvent.Result.getMessage().equals("PushMsgArrived")) {
                mPageIndex = 1;
                onLoadData(mParams, mApiUrl);
            }
        }
    }

    public void onHttpFailure(Exception error) {
        dismissWaitingDialog();
        mListView.onRefreshComplete();
        // Undoes the increment made for a pull-up, so the failed page is requested again next
        // time; page 1 is never lowered.
        if (mPageIndex > 1)
            mPageIndex--;
    }

    @SuppressWarnings({"unchecked"})
    public void onHttpSuccess(T t) {
        dismissWaitingDialog();
        try {
            if (t != null) {
                if (t.getState()) {
                    LoadUI(t);
                    if (t instanceof IListEntity<?>) {
                        IListEntity<K> listBean = (IListEntity<K>) t;
                        // The count from the response is passed as the total, which later decides
                        // whether pulling up for more is allowed.
                        mAdapter.putData(listBean.getList(), mPageIndex, listBean.getCount());
                    }
                }
            }
        } catch (Exception e) {
            // A parse or binding error is only logged; the refresh below still completes, so the
            // loading indicator does not stay on.
            LogUtil.d("ShareListViewFragment", getClass().getSimpleName() + " JSONException:" + e.toString());
        }
        if (mListView != null) {
            mListView.onRefreshComplete();
            // Fewer rows are loaded than exist, so pull-up for the next page is enabled. For
            // example, 20 loaded of 45 gives BOTH, while 45 of 45 gives pull-down only.
            if (mAdapter.getCount() < mAdapter.getTotal()) {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * 处理第一页的消息列表数据，按消息分类保存
     */
    @SuppressWarnings({"unchecked"})
    public void transform(T data) {
        if (data != null) {
            //对消息分类处理 通知1000 单聊1010 微博1020 订阅1030
            if (mPageIndex == 1 && (ihashCode == 1000 || ihashCode == 1010 || ihashCode == 1020 || ihashCode == 1030)) {
                if (data instanceof IListEntity<?>) {
                    IListEntity<K> listBean = (IListEntity<K>) data;
                    if (listBean != null) {
                        List<K> dataList = listBean.getList();
                        updateMsgAsync(dataList);
                    }
                }
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given and a subclass has set an item layout;
        // otherwise the recycled view, or null, is passed on.
        if (convertView == null && mLayout_View_item > 0) {
            convertView = getLayoutInflater().inflate(mLayout_View_item, parent, false);
        }
        aqClient.recycle(convertView);
        // Set before binding so BindItemView can read this row's item from mEntityBean.
        mEntityBean = mAdapter.getItem(position);
        return BindItemView(position, convertView, parent);
    }

    /**
     * By default the row is returned unchanged; subclasses fill in its views here.
     */
    protected View BindItemView(int position, View convertView,
                                ViewGroup parent) {
        return convertView;
    }

    /**
     * 处理后台更新的消息
     */
    protected void updateMsgAsync(final List<K> datalist) {
        // Posted to the handler, so the insert and the badge update run after transform returns,
        // on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because ihashCode is read when the runnable runs, not when it was
                // posted.
                if (ihashCode == 1000
                        || ihashCode == 1010
                        || ihashCode == 1020
                        || ihashCode == 1030) {
                    int msgNum = 0;
                    AppMsgDB msgDB = AppMsgDB.getInstance();
                    if (datalist != null && datalist.size() > 0) {
                        if (ihashCode == 1000) {
                            msgNum = msgDB.InsertNotice(ihashCode, (List) datalist);
                        } else if (ihashCode == 1020) {
                            msgNum = msgDB.InsertWeibo(ihashCode, (List) datalist);
                        } else if (ihashCode == 1030) {
                            msgNum = msgDB.InsertDingyue(ihashCode, (List) datalist);
                        } else if (ihashCode == 1010) {
                            msgNum = msgDB.InsertChatMsg(ihashCode, (List) datalist);
                        }
                    }
                    // Runs even for a null or empty list, in which case the badge is set to 0.
                    ShwoBageView(msgNum);
                }
            }
        });
    }

    @Override
    public void onLoadData() {
        // Only the first call refreshes; later calls are ignored until an event clears isDataLoad.
        if (!isDataLoad) {
            //刷新列表
            RefreshList();
            isDataLoad = true;
        }
    }

    /**
     * 刷新列表
     */
    protected void RefreshList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Enters the refreshing state without scrolling to the header. In the
                // pull-to-refresh library this also calls the refresh listener, which starts the
                // load.
                mListView.setRefreshing(false);
            }
        });
    }

    /**
     * 加载数据重写父类 添加分页参数
     */
    public void onLoadData(final Map<String, Object> params, final String apiUrl, boolean isPost, long maxTime) {
        // The map is changed in place, usually mParams, so these keys stay in it and each call
        // overwrites the previous page.
        params.put("pageIndex", mPageIndex);
        params.put("pageSize", mPageSize);
        super.onLoadData(params, apiUrl, isPost, maxTime);
    }

}
