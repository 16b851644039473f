/*
 * Base activity that finishes itself when the app broadcasts its exit action, reports resume and
 * pause to the Umeng analytics agent, and binds the title bar's left button to back navigation.
 * The title bar is found lazily once content is set. The toast helper is made once per activity
 * and shared with fragments through getToastUtil. The exit receiver is registered in onCreate and
 * removed in onDestroy, so a single exit broadcast closes each live instance.
 */
package com.garsalix.edu.kindergartenv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.garsalix.edu.kindergartenv2.view.AppTitleBar;
import com.umeng.analytics.MobclickAgent;

import org.holoeverywhere.app.Activity;

public class HoloBaseActivity extends Activity {
    BroadcastReceiver mBroadcastReceiver;
    protected AppTitleBar mTitleBar;
    ToastUtil mToastUtil;

    /**
     * Found lazily and cached. It returns null when the current layout has no id_titlebar view,
     * and a null result is looked up again on the next call.
     */
    public AppTitleBar getTitleBar() {
        if (mTitleBar == null) {
            mTitleBar = (AppTitleBar) findViewById(R.id.id_titlebar);
        }
        return mTitleBar;
    }

    /**
     * One helper per activity, made on first use. Fragments reach it through this method to show
     * dialogs and switch fragments.
     */
    public ToastUtil getToastUtil() {
        if (mToastUtil == null) {
            mToastUtil = new ToastUtil(this);
        }
        return mToastUtil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps a second receiver from being registered for the same instance.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any broadcast that matches the exit action ends this activity.
                    HoloBaseActivity.this.finish();
                }

            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Constants.ACTION_EXIT);
            // Only senders holding the app's signature permission (the app itself) reach it.
            registerReceiver(mBroadcastReceiver, iFilter, Manifest.permission.MIPUSH_RECEIVE, null);
        }

        // Entering slides in from the right, and onDestroy applies the reverse pair of animations.
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Back always hides the keyboard and finishes the activity; super is not called, so the
     * default back handling does not run.
     */
    @Override
    public void onBackPressed() {
        AppUtil.hideSoftInput(this);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.d(getClass().getSimpleName(), "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets the decor view to fill the window with no margins or padding, and only then
        // passes the change on.
        View v = this.getWindowDecorView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        v.setLayoutParams(lp);
        v.setPadding(0, 0, 0, 0);
        v.requestLayout();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
        // The field is cleared after unregistering, so a repeated call does not unregister the
        // receiver twice.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * This runs after new content is placed, which is the first point at which the title bar can
     * be found. Its left button is then bound to onBackPressed.
     */
    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        if (getTitleBar() != null) {
            mTitleBar.setLeftButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Reads the cached field directly, so it does nothing until getTitleBar has found the bar.
     */
    public void setTitleVisible(int v) {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(v);
        }
    }

    public void setAppTitle(int resId) {
        setAppTitle(getString(resId));
    }

    /**
     * A null or empty title is ignored and leaves the bar as it is. Otherwise the bar also becomes
     * visible.
     */
    public void setAppTitle(String title) {
        if (!StringUtil.isEmpty(title)) {
            if (getTitleBar() != null) {
                mTitleBar.setTitle(title);
                mTitleBar.setVisibility(View.VISIBLE);
            }

        }
    }

}
