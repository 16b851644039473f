/*
 * Shows one web page in a WebViewCore-backed view, optionally tied to a news item that supplies
 * share data and a reply toolbar. Fragment_Load reads the page address, news bean and title from
 * the arguments, and LoadView creates the core, web view and comment toolbar once. onResume loads
 * the address if the web view is still empty, and the title bar's action button is rebuilt each
 * time the title is set. Replies are posted with request code 101, and PostBack raises the shown
 * reply count when that request succeeds.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.NewsBean;
import cn.dorneza.all.model.UserBean_New;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.WebViewCore;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.FileUtils;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.garsalix.edu.kindergartenv2.view.CommitToolbar;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class WebViewFrag<T extends HttpStatus> extends HoloBaseFragment<T> {
    protected String mWebUrl;
    protected NewsBean mNewsBean;
    private WebView mWebView;
    protected CommitToolbar commitbar;
    /**
     * Fragment_Load clears this for system-page addresses; when it is false, the title button
     * refreshes instead of sharing.
     */
    boolean IsCanShare = true;

    WebViewCore webCore;

    @Override
    protected void Fragment_Load() {
        mTitle = getString(R.string.content_details);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("_url")) {
                mWebUrl = bundle.getString("_url");
            }
            if (bundle.containsKey("_object")) {
                mNewsBean = (NewsBean) bundle.getSerializable("_object");
                // The news ID becomes the inherited key used as the reply target and for opening
                // the reply list.
                mKeyID = mNewsBean.getID();
            }
            if (bundle.containsKey("_title")) {
                mTitle = bundle.getString("_title");
            }
        }
        if (!StringUtil.isEmpty(mWebUrl) && mWebUrl.indexOf("Business/Sys") > 0) {
            IsCanShare = false;
        }
    }

    WebViewCore.WebViewListener webViewlistner = new WebViewCore.WebViewListener() {

        @Override
        public void onLoadUrl(String url) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page's own title replaces any "_title" argument once the page reports it.
            mTitle = title;
            LogUtil.e("mWebView1====>title："+title);
            setTitle();
        }
    };

    @Override
    public void onDestroy() {
        if (webCore != null) {
            webCore.onDestroy();
            webCore = null;
        }
        super.onDestroy();
    }

    @Override
    public void setTitle() {
        super.setTitle();
        // Posted through the inherited handler, so the button is chosen when the runnable runs,
        // reading the history and the share flag at that moment.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mTitleBar != null) {
                    // When there is history to go back through, the button reads "Exit" and leaves
                    // the fragment outright; otherwise it reads "Share" or, for system pages,
                    // "Refresh".
                    if (mWebView != null && mWebView.canGoBack()) {
                        mTitleBar.setOKBtnClickListener("退出",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Calls the base implementation directly, skipping this
                                        // class's override, which would only step back in page
                                        // history.
                                        WebViewFrag.super.onBackPressed();
                                    }
                                });
                    } else {
                        if (IsCanShare) {
                            mTitleBar.setOKBtnClickListener("分享",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            share();
                                        }
                                    });
                        } else {
                            mTitleBar
                                    .setOKBtnClickListener("刷新", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            loadUrl(mWebUrl);
                                        }
                                    });
                        }
                    }
                }
            }
        });
    }

    private void share() {
        // Uses the address currently shown rather than mWebUrl, so a page reached by navigation is
        // what gets shared.
        String url = mWebView.getUrl();
        if (!StringUtil.isEmpty(url)) {
            String newUrl = url;
            UserBean_New user = LocalCookie.getUser();
            // Personal query parameters are removed before sharing; with user 7, token abc and a
            // teacher in class 3, "p?userid=7&userToken=abc&x=1" becomes "p?&userToken=abc&x=1"
            // and then "p?&classid=3&x=1".
            if (user != null && newUrl.contains("userid")) {
                String uidStr = "userid=" + user.getUserID();
                newUrl = newUrl.replace(uidStr, "");

                uidStr = "&userToken=" + user.getUserToken();
                if (user.getUserType() == Constants.USER_TEACHER) {
                    newUrl = newUrl.replace(uidStr, "&classid=" + LocalCookie.getClassId());
                } else if (user.getUserType() == 2) {
                    newUrl = newUrl.replace(uidStr, "&studentid=" + user.getDefaultStuID());
                }
                // Removes the token when it was not already replaced by a class or student id.
                newUrl = newUrl.replace(uidStr, "");
            }

            // The page title is preferred and the news item fills it only when the page has none;
            // a news item also supplies the content and the image address.
            String shareTitle = mWebView.getTitle();
            String shareImgUrl = "";
            String shareContent = "";
            if (mNewsBean != null) {
                if(StringUtil.isEmpty(shareTitle)){
                    shareTitle = mNewsBean.getTitle();
                }
                shareContent = mNewsBean.getContent();
                shareImgUrl = HttpUrl.getImgUrl(mNewsBean.getImgPath(), 200, 200);
            }
            final OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            oks.setTitle(shareTitle);
            //url地址
            oks.setTitleUrl(newUrl);
            //分享内容
            if (StringUtil.isEmpty(shareContent) && user != null) {
                shareContent = user.getUserName() + "分享自【" + getString(R.string.app_name) + "】";
            }
            oks.setText(shareContent);
            //分享图片
            if (StringUtil.isEmpty(shareImgUrl)) {
                // With no image address, the share uses the app icon from a file in the photo
                // storage folder; the file is written once from the drawable as a full-quality PNG
                // and reused by later shares.
                String iconPath = LocalCookie.getStoragePathPhoto() + AppUtil.getPackageName() + "_ic_app_icon.png";
                if (!FileUtils.isExists(iconPath)) {
                    // 图标文件尚未保存
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_icon);
                    if (bmp != null) {
                        File iconFile = new File(iconPath);
                        try {
                            FileOutputStream fos = new FileOutputStream(iconFile);
                            // The inner finally closes the stream even when compress or flush
                            // throws, before the outer catch runs.
                            try {
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            // A partial icon would be reused by every later share.
                            iconFile.delete();
                        }
                    }

                }
                oks.setImagePath(iconPath);
            } else {
                oks.setImageUrl(shareImgUrl);
            }
            // The cleaned address serves as the title link, the content link and the site link
            // alike.
            oks.setUrl(newUrl);
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl(newUrl);
            // 启动分享GUI
            oks.show(getActivity());
        }
    };

    /**
     * Relies on webCore and commitbar created in LoadView; an empty address changes nothing, not
     * even the toolbar. The reply toolbar appears only for a news item that allows replies,
     * preloaded with its reply count.
     */
    public void loadUrl(String url) {
        if (!StringUtil.isEmpty(url)) {
            webCore.loadUrl(url);
            if (mNewsBean != null && mNewsBean.getIsAllowReply()) {
                commitbar.setVisibility(View.VISIBLE);
                commitbar.setReplyCount(mNewsBean.getReplyCount());
            } else {
                commitbar.setVisibility(View.GONE);
            }
        }
    }

    public void loadUrlParams(String urlParams) {
        // Starts or extends the query string: "a?b=1" with "c=2" gives "a?b=1&c=2", while "a"
        // gives "a?c=2"; mWebUrl must be set.
        String s = mWebUrl.indexOf("?") > 0 ? "&" + urlParams : "?" + urlParams;
        loadUrl(mWebUrl + s);
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        View v = super.LoadView(inflater, container, R.layout.webview);

        // The core, web view and toolbar are created only on the first call; later calls return
        // the new layout without rebinding them.
        if (webCore == null) {
            webCore = new WebViewCore(getSupportActivity(), v, webViewlistner);
            mWebView = webCore.getWebView();
            commitbar = (CommitToolbar) v.findViewById(R.id.CommitToolbar);
            commitbar.setListener(listener);
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mWebView.loadUrl("about:blank");
            super.onBackPressed();
        }
    }

    /**
     * Reply opens the reply list for this item only when a key is set; send posts the typed text
     * through doCommitAction.
     */
    CommitToolbar.btnOnClickListener listener = new CommitToolbar.btnOnClickListener() {
        @Override
        public void onClick(View v, String msgStr) {
            switch (v.getId()) {
                case R.id.commit_btn_reply:
                    if (!StringUtil.isEmpty(mKeyID)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("_id", mKeyID);
                        showFragment(NoticeReplyListFrag.class, bundle);
                    }
                    break;
                case R.id.commit_btn_send:
                    doCommitAction(mKeyID, msgStr);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void PostBack(HttpStatus bean, int requestCode) {
        // 101 is the request code doCommitAction sends with; on success the count is raised
        // locally instead of being reloaded.
        if (requestCode == 101) {
            if (bean.getState()) {
                commitbar.setReplyCount(commitbar.getReplyCount() + 1);
            }
        }
    }

    private void doCommitAction(String id, String content) {
        // Without an item ID, nothing is sent and a failure message is shown.
        if (StringUtil.isEmpty(id)) {
            ToastUtil.showMessage(R.string.action_fail);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("content", content);
            params.put("id", id);
            params.put("type", "news");
            PostData(params, HttpUrl.new_replyBroadCast, 101);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // Loads only while the web view has no address, so returning to the fragment keeps the
        // page already open.
        if(StringUtil.isEmpty(mWebView.getUrl())){
            loadUrl(mWebUrl);
        }
    }
}
