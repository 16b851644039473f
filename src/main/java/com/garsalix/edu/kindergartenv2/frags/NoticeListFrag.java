/*
 * Shows a notice list grouped under date labels, with a block of header entries above it.
 * Fragment_Load sets the title, item layout and endpoint. transform rewrites each loaded page so
 * only the first notice of each day carries a date label and every notice carries its icon and
 * count text, which BindItemView then draws. addHeadViewBeforSetAdapter builds the header from the
 * list stored under "LastNewsLst". onLoadData then posts a delayed request 101, whose reply in
 * PostBack redraws the header, marks entries with a changed publish time unread, and may offer a
 * to-do dialog. mdayStr carries the last date label from one page to the next.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.dorneza.all.model.EnumPower;
import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.NewsTypeBean;
import cn.dorneza.all.model.NoticeBean;
import cn.dorneza.all.model.NoticeHeadBean;

import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.NewTopicAct;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.data.AppMsgDB;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述 消息列表
 */
public class NoticeListFrag extends ListViewBaseFragment<IListEntity<NoticeBean>, NoticeBean> {
    /**
     * Last date label handed out; it persists across pages, so a day split over two pages gets
     * only one label.
     */
    String mdayStr = "";//按日期分组
    /**
     * Header entries kept by LocalCookie under "LastNewsLst"; they hold, by position, each entry's
     * last publish time and IsRead flag that InitHead compares against.
     */
    List<NewsTypeBean> mLastNewsLst;

    @Override
    protected void Fragment_Load() {
        // Reset so a reloaded fragment starts grouping from scratch.
        mdayStr = "";
        mIsFirstShow = true;
        mTitle = getString(R.string.notice);
        // The company name from login info replaces the default notice title when a login is
        // present.
        if (LocalCookie.getLoginInfo() != null) {
            mTitle = LocalCookie.getLoginInfo().getCompanyName();
        }
        ihashCode = 1000;
        mLayout_View_item = R.layout.notice_list_item;
        mApiUrl = HttpUrl.new_getBroadCastList;
    }

    @Override
    public void setTitle() {
        super.setTitle();
        if (mTitleBar != null && this.getCurrentUser() != null) {
            // The edit button is added only when hasOnePower accepts this set of notice powers;
            // otherwise the title bar gets no right button.
            if (this.getCurrentUser().hasOnePower(EnumPower.ClassNotice, EnumPower.GradNotice, EnumPower.SchoolNotice, EnumPower.TeacherNotice, EnumPower.GroupNotice)) {
                mTitleBar.setRightButton(R.drawable.edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // NewTopicAct receives this class's hashCode as formType.
                        bundle.putInt("formType", NoticeListFrag.class.hashCode());
                        ToastUtil.startActivity(getSupportActivity(), NewTopicAct.class, bundle);
                    }
                });
            }
        }
    }

    @Override
    public void transform(IListEntity<NoticeBean> listBean) {
        super.transform(listBean);
        // When mPageIndex is 1 the grouping restarts, so a refreshed first page labels its first
        // day again.
        if (mPageIndex == 1) {
            mdayStr = "";
        }
        if (listBean != null) {
            List<NoticeBean> mylist = new ArrayList<>();
            List<NoticeBean> list = listBean.getList();
            if (list != null && list.size() > 0) {
                for (NoticeBean mbean : list) {
                    //清理状态值
                    mbean.DateTime = "";
                    // -1 means no icon; BindItemView shows the icon and count only when IconResId
                    // is above 0.
                    mbean.IconResId = -1;
                    int icon_count = 0;
                    // Receipt counts take precedence over reply counts; a notice with neither
                    // keeps IconResId -1 and count 0.
                    if (mbean.getIsNeedReceipt()) {
                        icon_count = mbean.getReceiptedCount();
                        mbean.IconResId = R.drawable.n_receipted_count;
                    } else if (mbean.isAllowReply()) {
                        icon_count = mbean.getReplyCount();
                        mbean.IconResId = R.drawable.n_reply_count;
                    }

                    mbean.IconText = String.valueOf(icon_count);
                    // For example, 1234 receipts show as "999", while 42 shows as "42".
                    if (icon_count > 999) {//最大显示999
                        mbean.IconText = "999";
                    }

                    String dayStr = TimeUtil.ConvertSimpleTime(mbean.getCreateTime());
                    // Only a change of day sets a label; notices on days A, A, B get labels "A",
                    // empty and "B".
                    if (mdayStr.equalsIgnoreCase("") || !mdayStr.equalsIgnoreCase(dayStr)) {
                        mbean.DateTime = dayStr;
                        mdayStr = dayStr;
                    }
                    mylist.add(mbean);
                }
                list.clear();//清理数据
                list.addAll(mylist);
            }
        }
    }

    @Override
    public void addHeadViewBeforSetAdapter(PullToRefreshListView listView, View mainView) {
        // The stored list is read before the header is built, so the first draw already uses
        // stored titles and read flags.
        mLastNewsLst = LocalCookie.getObjectExt("LastNewsLst", new TypeReference<ArrayList<NewsTypeBean>>() {
        });
        InitHead(mLastNewsLst);
    }

    @Override
    public void onLoadData(Map<String, Object> params, String apiUrl) {
        super.onLoadData(params, apiUrl);
        // The header request runs 1000 ms after the list load. Its reply arrives in PostBack under
        // code 101.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> sparams = new HashMap<>();

                // A cache time of 30 * 1000 ms is set on aqClient just before the header request.
                aqClient.cache(30 * 1000L);
                PostData(sparams, HttpUrl.new_getLastNews, 101, NoticeHeadBean.class, false);
            }
        }, 1000);
    }

    /**
     * Created once and added to the list as a header view; it holds item rows tagged "headView_i"
     * and separators tagged "headline_i".
     */
    LinearLayout vhead = null;//头部位置

    /**
     * Rows and separators are found by tag, so later calls update the existing views instead of
     * appending. A separator goes before every row but the first. Rows for positions past a
     * shorter new list stay as they were.
     */
    void InitHead(List<NewsTypeBean> headList) {
        //动态添加头部
        if (vhead == null) {
            vhead = new LinearLayout(getActivity());
            vhead.setOrientation(LinearLayout.VERTICAL);
            vhead.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mListView.getRefreshableView().addHeaderView(vhead);
        }
        //无数据时展示
        if (headList == null || headList.size() < 1) {
            headList = new ArrayList<>();
            headList.add(new NewsTypeBean());//保证有解释性的一条数据加载到
        }
        for (int i = 0; i < headList.size(); i++) {
            if (i > 0) {
                final View line = vhead.findViewWithTag("headline_" + i);
                if (line == null) {
                    View line1 = new View(getActivity());
                    line1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    aqClient.id(line1).backgroundColorId(R.color.login_grey);
                    line1.setTag("headline_" + i);
                    vhead.addView(line1);
                }
            }
            final NewsTypeBean lastNews = headList.get(i);
            NewsTypeBean cachelastNews = null;
            // Entries are matched by position. If the server's publish time is non-empty and
            // differs from the cached one, a badge is shown, the cached entry becomes unread and
            // the cache is saved.
            if (mLastNewsLst != null && i < mLastNewsLst.size()) {
                cachelastNews = mLastNewsLst.get(i);
                if (!StringUtil.isEmpty(lastNews.getLastNewsPublishTime()) && !lastNews.getLastNewsPublishTime().equals(cachelastNews.getLastNewsPublishTime())){
                    ShwoBageView(1);
                    cachelastNews.setLastNewsPublishTime(lastNews.getLastNewsPublishTime());
                    cachelastNews.IsRead = 0;
                    LocalCookie.saveObjectExt(mLastNewsLst, "LastNewsLst");
                }
                // The shown entry always takes its read flag from the cached entry at the same
                // position.
                lastNews.IsRead = cachelastNews.IsRead;
            }

            View child = vhead.findViewWithTag("headView_" + i);
            if (child == null) {
                // A newly inflated row gets default text and image, with type and count hidden. A
                // reused row keeps its earlier content unless the fields below overwrite it.
                child = getLayoutInflater().inflate(R.layout.notice_list_item);
                child.setTag("headView_" + i);

                vhead.addView(child);
                // Points the following id(...) lookups at this row.
                aqClient.recycle(child);
                aqClient.id(R.id.n_title).text("订阅号");
                aqClient.id(R.id.n_content).text("每天都有新发现！");
                aqClient.id(R.id.n_head_img).image(R.drawable.n_book);
                aqClient.id(R.id.n_type).gone();
                aqClient.id(R.id.n_reply_count).gone();
            } else {
                aqClient.recycle(child);
            }

            final View newTag = aqClient.id(R.id.n_head_img_tag).getView();
            // The unread tag starts hidden and is shown below only for an unread entry.
            newTag.setVisibility(View.GONE);

            // The cached entry, or null when the cache has no entry at this position, is captured
            // so that a click can persist its read flag.
            final NewsTypeBean bean = cachelastNews;
            aqClient.id(child).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newTag.setVisibility(View.GONE);

                    Bundle bundle = new Bundle();
                    if (lastNews != null) {
                        bundle.putSerializable("_object", lastNews);
                    }
                    showFragment(NewsTypeListFrag.class, bundle);
                    // The first click marks the cached entry read and saves the whole list.
                    if (bean != null && bean.IsRead == 0) {
                        bean.IsRead = 1;
                        LocalCookie.saveObjectExt(mLastNewsLst, "LastNewsLst");
                    }
                }
            });
            if (lastNews != null) {//头部数据更新
                if (lastNews.IsRead == 0) {
                    newTag.setVisibility(View.VISIBLE);
                }
                // Server fields replace the defaults only when non-empty, so blank fields keep
                // whatever the row already shows.
                if (!StringUtil.isEmpty(lastNews.getNewTitle())) {
                    aqClient.id(R.id.n_title).text(lastNews.getNewTitle());
                }
                if (!StringUtil.isEmpty(lastNews.getLastNewsContent())) {
                    aqClient.id(R.id.n_content).text(lastNews.getLastNewsContent());
                }
                if (!StringUtil.isEmpty(lastNews.getImgPath())) {
                    mImageLoader.loadImage(lastNews.getImgPath(), aqClient.id(R.id.n_head_img).getImageView());
                }
            }
        }
    }

    @Override
    protected void PostBack(HttpStatus objBean, int requestCode) {
        // Failed responses are ignored. Only request 101, the header request, is handled.
        if (objBean.getState()) {
            if (requestCode == 101) {
                NoticeHeadBean bean = (NoticeHeadBean) objBean;
                if (bean.getList() != null && bean.getList().size() > 0) {
                    // The cache is seeded from the server only when nothing is stored. It is then
                    // the same list InitHead compares against, so no badge appears on that first
                    // pass.
                    if (mLastNewsLst == null) {
                        mLastNewsLst = bean.getList();
                        LocalCookie.saveObjectExt(mLastNewsLst, "LastNewsLst");
                    }
                    InitHead(bean.getList());
                }

                // The to-do dialog appears only when mPageIndex is 1 and the count is positive.
                // Confirming opens WebViewFrag on AppStore_Url.
                if (mPageIndex == 1 && bean.getTaskCount() > 0) {//显示任务总数
                    String msgAsk = "您有 " + bean.getTaskCount() + " 个待办事项需要处理";
                    Confirm(msgAsk, new ToastUtil.OnDailogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Bundle bundle = new Bundle();
                            bundle.putString("_url", HttpUrl.AppStore_Url);
                            showFragment(WebViewFrag.class, bundle);
                        }
                    });
                }

            }
        }
    }

    @Override
    public View BindItemView(final int position, View convertView,
                             ViewGroup parent) {
        // The row's bean is taken from mEntityBean, not looked up by position.
        final NoticeBean bean = mEntityBean;
        // The date panel is hidden first because convertView may be reused. It is shown only for a
        // notice that transform gave a label.
        aqClient.id(R.id.n_time_pan).gone();
        if (!StringUtil.isEmpty(bean.DateTime)) {
            aqClient.id(R.id.n_time_pan).visible();
            aqClient.id(R.id.n_time_txt).text(bean.DateTime);
        }

        aqClient.id(convertView).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing without an ID. The first open marks the notice read in
                // AppMsgDB under ihashCode, updates the bean, refreshes the adapter and hides the
                // badge before opening the detail.
                if (!StringUtil.isEmpty(bean.getID())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("_id", bean.getID());
                    if (bean.IsRead == 0) {
                        AppMsgDB localDB = AppMsgDB.getInstance();
                        localDB.updateReadByKeyID(bean.getID(), ihashCode);
                        bean.IsRead = 1;
                        mAdapter.notifyDataSetChanged();
                        HideBageView();
                    }
                    showWaitingFragment(NoticeDetailFrag.class, bundle);
                }

            }
        });

        // Type 1 items show the company logo from login info instead of the creator photo; with no
        // login info the image loader shows its default.
        if (bean.getTypeCode() == 1) {//校园通知
            String logoUrl = null;
            if (LocalCookie.getLoginInfo() != null)
                logoUrl = LocalCookie.getLoginInfo().getCompanyLogoImg();
            mImageLoader.loadImage(logoUrl, aqClient.id(R.id.n_head_img).getImageView());
        } else {
            mImageLoader.loadImage(bean.getCreaterHeadPhoto(), aqClient.id(R.id.n_head_img).getImageView(), R.drawable.loading_img_people);
        }
        // The unread dot is hidden only when IsRead is 1; any other value shows it.
        if (bean.IsRead == 1) {
            aqClient.id(R.id.n_head_img_tag).gone();
        } else {
            aqClient.id(R.id.n_head_img_tag).visible();
        }
        aqClient.id(R.id.n_title).text(bean.getTitle());
        aqClient.id(R.id.n_content).text(bean.getContent());

        // The icon and count are both set or both hidden, so a reused row never keeps a stale
        // count.
        if (bean.IconResId > 0) {
            aqClient.id(R.id.n_type).visible();
            aqClient.id(R.id.n_reply_count).visible();
            aqClient.id(R.id.n_type).image(bean.IconResId);
            aqClient.id(R.id.n_reply_count).text(bean.IconText);
        } else {
            aqClient.id(R.id.n_type).gone();
            aqClient.id(R.id.n_reply_count).gone();
        }

        return convertView;
    }

}
