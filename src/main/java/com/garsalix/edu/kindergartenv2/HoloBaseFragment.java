/*
 * Base fragment that loads one typed response from an API URL, keeps it, and draws it through
 * LoadUI. It also sends POSTs whose results come back through PostBack. onCreate sets up the HTTP
 * client, image loader and empty parameters, lets a subclass configure itself in Fragment_Load,
 * and inflates the main view once; onCreateView returns that same view every time. onResume
 * refreshes the user ids, title and analytics page, registers with the activity's ToastUtil, and
 * then either loads data or redraws the stored result. Dialogs, navigation and back all go through
 * the host HoloBaseActivity's ToastUtil.
 */
package com.garsalix.edu.kindergartenv2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.MsgBean;
import cn.dorneza.all.model.PersonBean;
import cn.dorneza.all.model.UserBean_New;

import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.data.AppMsgDB;
import com.garsalix.edu.kindergartenv2.events.DataChangeEvent;
import com.garsalix.edu.kindergartenv2.frags.ChartPanlFrag;
import com.garsalix.edu.kindergartenv2.http.AqClient;
import com.garsalix.edu.kindergartenv2.http.IAqCallBack;
import com.garsalix.edu.kindergartenv2.http.IMyTransformer;
import com.garsalix.edu.kindergartenv2.http.ImageLoader;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.garsalix.edu.kindergartenv2.view.AppTitleBar;
import com.garsalix.edu.kindergartenv2.view.BadgeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

@SuppressWarnings("unchecked")
public abstract class HoloBaseFragment<T extends HttpStatus> extends Fragment
        implements IAqCallBack<T>, IMyTransformer<T>, ToastUtil.IPopBackAsk {

    protected AqClient aqClient;
    protected ImageLoader mImageLoader;
    protected Map<String, Object> mParams;
    protected String mApiUrl;
    /**
     * Page numbers start at 1. Paging subclasses change this value between loads.
     */
    protected int mPageIndex = 1;
    protected int mPageSize = 20;
    protected String mTitle;
    private UserBean_New currentUser;
    /**
     * True for the first fragment shown. Its title bar gets no back button, onResume does not
     * reset its title, and the flag is also passed to ToastUtil when showing fragments.
     */
    protected boolean mIsFirstShow;
    /**
     * isDataLoad records that a load was issued. isDataRefresh makes the next onResume load again,
     * and each load clears it.
     */
    protected boolean isDataLoad = false;
    protected boolean isDataRefresh = false;
    protected Handler handler = null;
    /**
     * Holds the last non-null response given to onHttpSuccess, even when its state is false. Later
     * resumes replay it to LoadUI.
     */
    protected T mEntityBean;
    protected String mUserID;
    protected String mClassID;
    protected String mKeyID;

    protected AppTitleBar mTitleBar;
    protected View mTabBtn;
    BadgeView mBadgeNumer;

    /**
     * When above 0, every successful POST with a positive request code is also posted on the
     * EventBus as a DataChangeEvent carrying this code. onCreate sets -1, which turns this off.
     */
    protected int mainFrmCode; // 主窗体 REFRESH_KEY

    @Override
    public void transform(T result) {
    }

    /**
     * Reads the user from LocalCookie only until one is found, and fills mUserID and mClassID from
     * it. The _userid, _classid and isDataRefresh arguments are then applied on every call, so
     * they override the cookie values.
     */
    protected UserBean_New getCurrentUser() {
        if (currentUser == null) {
            currentUser = LocalCookie.getUser();
            if (currentUser != null) {
                mUserID = LocalCookie.getUserID();
                mClassID = LocalCookie.getClassId();
            }
        }

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("_userid"))
                mUserID = args.getString("_userid");
            if (args.containsKey("_classid"))
                mClassID = args.getString("_classid");
            if (args.containsKey("isDataRefresh"))
                isDataRefresh = args.getBoolean("isDataRefresh");
        }
        return currentUser;
    }

    /**
     * Inflated by onCreate unless a subclass changes it in Fragment_Load or sets convertView
     * itself.
     */
    protected int mLayout_View_main = R.layout.listview_title; // 默认view；
    protected View convertView;

    /**
     * Returns null while the fragment has no activity. The host must be a HoloBaseActivity, or the
     * cast throws. The wrappers below skip their work when this returns null.
     */
    protected ToastUtil getToastUtil() {

        HoloBaseActivity act = ((HoloBaseActivity) getSupportActivity());
        if (act != null) {
            return act.getToastUtil();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(getClass().getSimpleName(), "============>onCreate");
        super.onCreate(savedInstanceState);
        mImageLoader = new ImageLoader(getActivity(), 200);
        mainFrmCode = -1;
        mIsFirstShow = false;
        mParams = new HashMap<String, Object>();
        mApiUrl = "";
        handler = new Handler();
        aqClient = new AqClient(getActivity());
        isDataLoad = false;
        // The title bar may still be null here if the activity's content has not been set yet.
        mTitleBar = ((HoloBaseActivity) getSupportActivity()).getTitleBar();

        // Runs before inflation, so a subclass can change mLayout_View_main or set convertView.
        // The view is then built once and reused whenever the view is recreated.
        Fragment_Load(); // virtual 方法 布局设置 及其他初始化
        if (convertView == null)
            convertView = LoadView(getLayoutInflater(), null, mLayout_View_main); // 加载主屏幕视图

    }

    protected void Fragment_Load() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.d(getClass().getSimpleName(), "onSaveInstanceState");

    }

    /**
     * The long-pressed view's tag must hold the text to copy. Returning true consumes the long
     * press.
     */
    protected View.OnLongClickListener onCopyClickLisener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            String msg = v.getTag().toString();
            showCopyDialog(msg);

            return true;
        }
    };

    /**
     * Shows a one-item menu; picking the item copies msg as plain text and confirms with a toast.
     */
    protected void showCopyDialog(CharSequence msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        CharSequence[] items = { getString(R.string.text_copy) };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // API 12 and above use the content clipboard with ClipData; API 11 and below use
                // the older text ClipboardManager.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setPrimaryClip(ClipData.newPlainText("simple text", msg));
                } else {
                    android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setText(msg);
                }
                ToastUtil.showMessage("文字复制成功！");
            }
        }).create();
        builder.show();
    }

    /**
     * Answers true to ToastUtil's pop-back question; a subclass can override this to answer
     * otherwise.
     */
    @Override
    public boolean onPopBack() {
        return true;
    }

    @Override
    public void onResume() {
        LogUtil.e(getClass().getSimpleName(), "onResume");
        super.onResume();

        getCurrentUser();
        if (!mIsFirstShow)
            setTitle(); // 给不是第一个显示的fragment 设置标题
        if (!StringUtil.isEmpty(mTitle))
            MobclickAgent.onPageStart(mTitle); // 友盟

        if (getToastUtil() != null)
            getToastUtil().setCurrentFragment(this);

        // Loads when nothing has been loaded yet or a refresh was asked for; otherwise it redraws
        // the stored response without a request. For example, the first resume loads, and
        // returning to this fragment later only calls LoadUI again.
        if (!isDataLoad || isDataRefresh) {
            onLoadData();
        } else if (mEntityBean != null) {
            LoadUI(mEntityBean);
        }

    }

    @Override
    public void onPause() {
        LogUtil.d(getClass().getSimpleName(), "onPause");
        super.onPause();

        if (!StringUtil.isEmpty(mTitle))
            MobclickAgent.onPageEnd(mTitle);
    }

    /**
     * The badge is created lazily on the tab button. A positive count is added to the badge's
     * current number, so 2 and then 3 shows 5. A count of 0 or less resets the badge to 0 and
     * hides it.
     */
    public void ShwoBageView(int fcount) {
        if (mTabBtn != null) {
            if (mBadgeNumer == null) {
                mBadgeNumer = new BadgeView(getSupportActivity(), mTabBtn);
                mBadgeNumer.setBadgePosition(2);
                mBadgeNumer.setBackgroundResource(R.drawable.badge_ifaux);
                mBadgeNumer.setTextSize(12f);
                mBadgeNumer.setBadgeMargin(0, 0);
            }
            if (fcount > 0) {
                mBadgeNumer.increment(fcount);
                mBadgeNumer.show();
            } else
                HideBageView();
        }
    }

    public void HideBageView() {
        if (mBadgeNumer != null) {
            mBadgeNumer.setText("0");
            mBadgeNumer.hide();
        }
    }

    /**
     * A null response becomes a failure. Otherwise the response is stored first, and a false state
     * shows its message instead of calling LoadUI.
     */
    @Override
    public void onHttpSuccess(T response) {
        if (response != null) {

            dismissWaitingDialog();
            mEntityBean = response;
            if (!mEntityBean.getState()) {
                ToastUtil.showMessage(mEntityBean.getMessage());
            } else {
                LoadUI(mEntityBean);
            }

        } else {
            onHttpFailure(new Exception("data null!"));
        }
    }

    protected void LoadUI(T datistatus) {

    }

    /**
     * Parses the reply as plain HttpStatus and shows the posting dialog.
     */
    protected void PostData(Map<String, Object> params, String apiUrl, final int requestCode) {
        PostData(params, apiUrl, requestCode, HttpStatus.class);
    }

    protected <X extends HttpStatus> void PostData(Map<String, Object> params, String apiUrl, final int requestCode,
            Class<X> claszz) {
        PostData(params, apiUrl, requestCode, claszz, true);
    }

    /**
     * Used for result types that a Class cannot express, such as generic types. It also sets a
     * cache expiry on the client before posting.
     */
    protected <X> void PostData(Map<String, Object> params, String apiUrl, final int requestCode, final Type type,
            boolean isShowWait, final int expireTime) {
        aqClient.jsonType(type);
        aqClient.cache(expireTime);
        doPostData(params, apiUrl, requestCode, isShowWait);
    }

    protected <X extends HttpStatus> void PostData(Map<String, Object> params, String apiUrl, final int requestCode,
            Class<X> claszz, boolean isShowWait) {
        aqClient.jsonType(claszz);
        doPostData(params, apiUrl, requestCode, isShowWait);
    }

    /**
     * aqClient must already have its jsonType set, as the overloads above do, before this posts.
     */
    private <X extends HttpStatus> void doPostData(Map<String, Object> params, String apiUrl, final int requestCode, boolean isShowWait) {

        if (isShowWait) {
            showPostDialog();
        }
        aqClient.post(apiUrl, params, new IAqCallBack<X>() {
            @Override
            public void onHttpStarted() {
                HoloBaseFragment.this.onHttpStarted();
            }

            @Override
            public void onHttpSuccess(X result) {

                dismissWaitingDialog();
                // A result with request code 0 or less is dropped after the dialog closes. With a
                // positive code, the result is broadcast when mainFrmCode is set, passed to
                // PostBack, and a false state is then shown as a message.
                if (requestCode > 0) {
                    if (mainFrmCode > 0)
                        EventBus.getDefault().post(new DataChangeEvent(mainFrmCode, result));
                    PostBack(result, requestCode);
                    if (!result.getState())
                        ToastUtil.showMessage(result.getMessage());
                }
            }

            @Override
            public void onHttpFailure(Exception ex) {
                HoloBaseFragment.this.onHttpFailure(ex);
            }
        });
    }

    /**
     * Receives every POST result with a positive code, including those whose state is false, so an
     * override should check getState().
     */
    protected void PostBack(HttpStatus result, int requestCode) {

    }

    /**
     * Shows the exception message as a toast; a null response reaches this point with the message
     * "data null!".
     */
    @Override
    public void onHttpFailure(Exception ex) {
        dismissWaitingDialog();
        ToastUtil.showMessage(ex.getMessage());
    }

    @Override
    public void onHttpStarted() {

    }

    public void onLoadData() {
        onLoadData(mParams, mApiUrl);
    }

    /**
     * An _id argument is copied into mKeyID and sent as the id parameter; a null params map skips
     * this step.
     */
    public void onLoadData(Map<String, Object> params, String apiUrl) {
        Bundle args = getArguments();
        if (args != null && params != null) {
            if (args.containsKey("_id")) {
                mKeyID = args.getString("_id");
                params.put("id", mKeyID);
            }

        }

        onLoadData(params, apiUrl, isDataRefresh, -1);
    }

    /**
     * With an empty URL no request is sent, yet the fragment is still marked as loaded, so
     * onResume will not retry unless isDataRefresh is set. The two-argument form passes expire -1
     * and the current isDataRefresh. Replies come back through this fragment's transform and
     * onHttpSuccess.
     */
    public void onLoadData(Map<String, Object> params, String apiUrl, boolean isRefresh, long expire) {
        if (!StringUtil.isEmpty(apiUrl))
            aqClient.cache(expire).refresh(isRefresh).transformer(HoloBaseFragment.this).post_WithCache(apiUrl, params,
                    this);
        isDataRefresh = false;
        isDataLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(getClass().getSimpleName(), "onCreateView");
        // The cached view may still be attached to the container from an earlier view creation. It
        // is detached so the framework can add it again, which keeps its state across recreation.
        if (convertView != null) {
            ViewGroup p = (ViewGroup) convertView.getParent();
            if (p != null) {
                p.removeView(convertView);
            }
        }
        return convertView;
    }

    /**
     * With a null container, the view is inflated without being attached to a parent.
     */
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        View v = inflater.inflate(layout, container);
        aqClient.recycle(v);
        return v;
    }

    public void setTitleVisible(int v) {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(v);
        }
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(String title) {
        mTitle = title;
        setTitle();
    }

    /**
     * Leaves the bar untouched when mTitle is empty, but always hides the badge. A fragment that
     * is not the first shown gets a visible back button bound to onBackPressed; the right button
     * is always hidden.
     */
    public void setTitle() {
        if (!StringUtil.isEmpty(mTitle)) {
            if (mTitleBar != null) {
                mTitleBar.setTitle(mTitle);
                mTitleBar.setVisibility(View.VISIBLE);
                mTitleBar.setLeftBtnShow(mIsFirstShow ? false : true);
                mTitleBar.setRightBtnShow(false);
                if (mIsFirstShow == false)
                    mTitleBar.setLeftButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
            }

        }
        HideBageView();
    }

    public void setTabBtn(View tabBtn) {
        mTabBtn = tabBtn;
    }

    public View getTabBtn() {
        return mTabBtn;
    }

    /**
     * Asks the activity's ToastUtil to pop this fragment instead of finishing the activity.
     */
    public void onBackPressed() {
        if (getToastUtil() != null)
            getToastUtil().popFragment(this);
    }

    /**
     * Chooses the chat partner: the receiver for group messages, the receiver when the current
     * user sent the message, and the sender otherwise.
     */
    protected void showChatPanlFrag(MsgBean msgbean, Bundle args) {
        PersonBean user = new PersonBean();

        if (msgbean.isMucMsg) {
            user.setUserID(msgbean.getRecvID());
            user.setUserName(msgbean.getRecvName());
        } else if (msgbean.getStuID().equals(mUserID)) {
            user.setUserID(msgbean.getRecvID());
            user.setUserName(msgbean.getRecvName());
            user.setSmallPhotoPath(msgbean.getRecvPhoto());
            user.setUserType(msgbean.getRecvUType());
        } else {
            user.setUserID(msgbean.getStuID());
            user.setUserName(msgbean.getUserName());
            user.setSmallPhotoPath(msgbean.getUserPhoto());
            user.setUserType(msgbean.getUserType());
        }
        user.setMessage(msgbean.getConvId());

        // isRefresh is true only when status is exactly 0. Any status below 1 is marked read in
        // the local database and set to 1 in memory, so status -1 is marked read but opens with
        // isRefresh false.
        if (args == null)
            args = new Bundle();
        args.putBoolean("isRefresh", msgbean.getStatus() == 0);
        if (msgbean.getStatus() < 1) {
            AppMsgDB db = AppMsgDB.getInstance();

            db.updateReadByKeyID(msgbean.getConvId(), 1010);
            msgbean.setStatus(1);
        }
        showChatPanlFrag(user, msgbean.isMucMsg, args);

    }

    protected void showChatPanlFrag(PersonBean user, boolean isMucMsg, Bundle args) {
        if (args == null)
            args = new Bundle();
        args.putSerializable("_object", user);
        args.putBoolean("isMucMsg", isMucMsg);
        // The tag includes the partner's id, so each partner's chat gets its own tag.
        args.putString("tagFrame", "ChartPanlFrag_" + user.getUserID());
        showFragment(ChartPanlFrag.class, args);
    }

    protected <F extends Fragment> void showFragment(Class<F> classz) {
        showFragment(classz, null);

    }

    protected <F extends Fragment> void showFragment(Class<F> classz, Bundle args) {
        if (getToastUtil() != null)
            getToastUtil().showFragment(classz, args, mIsFirstShow);
    }

    protected <F extends Fragment> void showWaitingFragment(Class<F> classz) {
        if (getToastUtil() != null)
            getToastUtil().showWaitingFragment(classz, null, mIsFirstShow);
    }

    public <F extends Fragment> void showWaitingFragment(Class<F> classz, Bundle args) {
        if (getToastUtil() != null)
            getToastUtil().showWaitingFragment(classz, args, mIsFirstShow);
    }

    protected void Alert(CharSequence msg) {
        if (getToastUtil() != null)
            getToastUtil().Alert(msg);
    }

    protected void Confirm(int resid, final ToastUtil.OnDailogClickListener okListener) {
        if (getToastUtil() != null)
            getToastUtil().Confirm(resid, okListener);
    }

    protected void Confirm(String msg, final ToastUtil.OnDailogClickListener okListener) {
        if (getToastUtil() != null) {
            getToastUtil().Confirm(msg, okListener);
        }
    }

    protected void showWaitingDialog() {
        if (getToastUtil() != null)
            getToastUtil().showWaitingDialog();
    }

    /**
     * doPostData shows this when isShowWait is true. Both the success and the failure paths close
     * it through dismissWaitingDialog.
     */
    protected void showPostDialog() {
        if (getToastUtil() != null)
            getToastUtil().showPostDialog();

    }

    protected void dismissWaitingDialog() {
        if (getToastUtil() != null) {
            getToastUtil().dismissWaitingDialog();
        }
    }
}
