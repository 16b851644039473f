package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Stand-in for the PullToRefresh library (com.handmark): a vertical LinearLayout around a list,
 * which takes the XML attributes (but not the id). setRefreshing, a pull down that starts at the
 * top, or in Mode.BOTH a pull up that starts at the end, shows a "正在刷新" row and calls the
 * OnRefreshListener2; onRefreshComplete hides the row again.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    /**
     * Only two of the library's modes exist here, so DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY cannot be set.
     */
    public enum Mode {
        BOTH, PULL_FROM_START
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 提示行的容器；隐藏时不占高度。ListView 把它加为第一个 header，其余放在列表上方 */
    protected final FrameLayout mHeader;
    private final TextView mLabel;
    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing, mFromTop, mFromEnd;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setPadding(0, 20, 0, 20);
        mLabel.setText("正在刷新…");
        mLabel.setVisibility(GONE);
        mHeader = new FrameLayout(context);
        mHeader.addView(mLabel);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(NO_ID);
        if (!(mRefreshableView instanceof android.widget.ListView))
            addView(mHeader);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** 进入刷新状态并调用 onPullDownToRefresh（列表的首次加载由此开始） */
    public void setRefreshing(boolean doScroll) {
        // doScroll is ignored. The library skips this call while already refreshing, but this stub
        // shows the row and calls onPullDownToRefresh again.
        refresh(true);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mLabel.setVisibility(GONE);
    }

    public PullToRefreshBase<T> getLoadingLayoutProxy() {
        return this;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLabel.setText("正在刷新…\n" + label);
    }

    private void refresh(boolean down) {
        mRefreshing = true;
        mLabel.setVisibility(VISIBLE);
        if (mListener != null) {
            if (down)
                mListener.onPullDownToRefresh(this);
            else
                mListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mFromTop = !mRefreshableView.canScrollList(-1);
            mFromEnd = !mRefreshableView.canScrollList(1);
        } else if (ev.getAction() == MotionEvent.ACTION_UP && !mRefreshing) {
            // 拉动超过高度的 1/6 才算
            float dy = ev.getY() - mDownY, min = getHeight() / 6f;
            if (dy > min && mFromTop)
                refresh(true);
            else if (dy < -min && mFromEnd && mMode == Mode.BOTH)
                refresh(false);
        }
        return super.dispatchTouchEvent(ev);
    }
}
