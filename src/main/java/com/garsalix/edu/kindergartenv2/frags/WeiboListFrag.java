/*
 * Shows the school microblog feed as a paged list. The user can switch between the circle list
 * (type 2) and their favorites (type 5), like or unlike posts, collect or uncollect them, and open
 * an author, reply or like list. Fragment_Load fills the base list settings, onLoadData adds the
 * user id and curSel as the request type, and BindItemView fills each row. A favor or like tap
 * stores the row's bean in mFavorBean and posts a request with code 104 or 105; PostBack then
 * updates that bean in place and redraws the list. The left title button stays disabled during its
 * reload until onHttpSuccess or onHttpFailure enables it again.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorneza.all.model.EnumPower;
import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.WeiboBean;

import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.NewTopicAct;
import com.garsalix.edu.kindergartenv2.adapter.ImgGridAdapter;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class WeiboListFrag extends ListViewBaseFragment<IListEntity<WeiboBean>, WeiboBean> {
    /**
     * Static, so one value is shared by every instance of this fragment; within this class only 2
     * and 5 are ever assigned, by Fragment_Load and the left title button.
     */
    private static int curSel = 2;// 2我的圈子 3 班级圈子;4 年级圈子 5 我的收藏

    /**
     * Item whose favor or like request is in flight; it is set before PostData and read and
     * cleared by PostBack, so a reply updates only the most recently clicked row.
     */
    WeiboBean mFavorBean;


    @Override
    protected void Fragment_Load() {
        ihashCode = 1020;
        mIsFirstShow = true;
        mTitle = getString(R.string.weibo);
        mApiUrl = HttpUrl.new_getMicroBlogList;
        mLayout_View_item = R.layout.weibo_list_item;
        // Because curSel is static, it is reset here so a newly loaded fragment starts in the
        // circle list rather than in a mode left by an earlier instance.
        curSel = 2;
    }

    @Override
    public void setTitle() {
        super.setTitle();
        // All title bar work is skipped when there is no title bar or no logged-in user.
        if (mTitleBar != null && getCurrentUser() != null) {
            // 右边的编辑按钮
            if (getCurrentUser().hasOnePower(EnumPower.ClassWeibo,EnumPower.GradWeibo,EnumPower.SchoolWeibo)) {
                // The edit button appears only for users holding at least one of the class, grade
                // or school microblog powers, and it passes this class's hashCode to NewTopicAct
                // as formType.
                mTitleBar.setRightButton(R.drawable.edit,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("formType", WeiboListFrag.class.hashCode());
                                ToastUtil.startActivity(getSupportActivity(), NewTopicAct.class, bundle);
                            }
                        });
            }
            // The starting icon and title follow curSel, so the bar matches the mode already in
            // effect; for example, 5 gives favor_on and the favorites title.
            int iconRes;
            if (curSel == 5) {
                iconRes = R.drawable.favor_on;
                mTitleBar.setTitle(R.string.weibo_myfavor);
            } else {
                iconRes = R.drawable.favor_off;
                mTitleBar.setTitle(R.string.weibo);
            }

            // 左边的按钮,设置微博和收藏的微博的切换
            mTitleBar.setLeftButton(iconRes,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each tap flips between 2 and 5, and any value other than 2 goes to
                            // 2.
                            if (curSel == 2) {
                                curSel = 5;
                                mTitleBar.setTitle(R.string.weibo_myfavor);
                                mTitleBar.setLeftButton(R.drawable.favor_on);
                            } else {
                                curSel = 2;
                                mTitleBar.setTitle(R.string.weibo);
                                mTitleBar.setLeftButton(R.drawable.favor_off);
                            }
                            // The button stays disabled until onHttpSuccess or onHttpFailure
                            // enables it, so the mode cannot be flipped again while the reload is
                            // pending.
                            mTitleBar.setLeftBtnEnabled(false);

                            // Reload from the first page, past the cache, so pages of the old
                            // list are not mixed into the new one.
                            mPageIndex = 0;
                            isDataLoad = false;
                            isDataRefresh = true;
                            onLoadData();
                        }
                    });
        }
    }

    @Override
    public void onHttpFailure(Exception e) {
        // Enables the mode toggle again, which the left button disabled, before the base class
        // handles the failure.
        mTitleBar.setLeftBtnEnabled(true);
        super.onHttpFailure(e);
    }

    @Override
    public void onHttpSuccess(IListEntity<WeiboBean> bean) {
        // Enables the mode toggle again once the list reply has arrived, then lets the base class
        // fill the list.
        mTitleBar.setLeftBtnEnabled(true);
        super.onHttpSuccess(bean);
    }

    // 以下为业务特殊代码
    @Override
    protected void PostBack(HttpStatus bean, int requestCode) {
        // A reply with a false state leaves the list untouched.
        if (bean.getState()) {
            if (requestCode == 104) {// 点击收藏
                isDataRefresh = true;
                if (mFavorBean != null) {
                    // In the circle list the collect flag is toggled in place; in favorites
                    // (curSel 5) a successful add or cancel removes the row, since the post no
                    // longer belongs in that list.
                    if (curSel == 2) {
                        mFavorBean
                                .setIsCollect(mFavorBean.getIsCollect() ? false : true);
                    } else {
                        mAdapter.Remove(mFavorBean);
                    }
                    mAdapter.notifyDataSetChanged();
                    mFavorBean = null;
                }
            } else if (requestCode == 105) {// 点击赞
                isDataRefresh = true;
                if (mFavorBean != null) {
                    // The praised flag is toggled first, so the checks below see the state after
                    // this request.
                    mFavorBean.setIsPraised(!mFavorBean.getIsPraised() ? true
                            : false);
                    // The reply content must be the new like count as a decimal string, because
                    // Integer.parseInt throws if it is not.
                    mFavorBean.setMicroBlogPraiseCount(Integer.parseInt(bean
                            .getResultContent()));
                    String likeUser = getCurrentUser().getUserName();
                    // After a like the current user's name is shown first. For example, a count of 3
                    // gives "name 等3人 赞过" and a count of 1 gives "name 赞过". A count of 0 hides
                    // this text in BindItemView. After an unlike the list is reloaded for the names.
                    if (mFavorBean.getMicroBlogPraiseCount() > 1) {
                        likeUser += " 等"
                                + mFavorBean.getMicroBlogPraiseCount() + "人";
                    }
                    likeUser += " 赞过";
                    if (mFavorBean.getIsPraised())
                        mFavorBean.setPraiseUserNames(likeUser);
                    else
                        RefreshList();
                    mAdapter.notifyDataSetChanged();
                    mFavorBean = null;
                }
            }
        }
    }

    /**
     * Adding and cancelling a favor share request code 104, so PostBack handles both the same way
     * and only flips isCollect; the caller must set mFavorBean first, as the favor click listener
     * does.
     */
    private void addFavor(String id) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        PostData(param, HttpUrl.new_collectMicroBlog, 104);
    }

    private void cancelFavor(String id) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        PostData(param, HttpUrl.new_cancleCollect, 104);
    }

    /**
     * The endpoint follows the current praised flag: a praised post is unliked and any other post
     * is liked, and both reply with code 105.
     */
    private void clickLike(WeiboBean bean) {
        mFavorBean = bean;
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("id", bean.getID());
        if (bean.getIsPraised()) {
            PostData(param, HttpUrl.new_cancelLike, 105);
        } else {
            PostData(param, HttpUrl.new_likeMicroBlog, 105);
        }

    }

    /**
     * Opens the author's user center, passing the creator id under _userid.
     */
    private void jumpToPersonalCenter(WeiboBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("_userid", bean.getCreatorId());
        showFragment(UserCenterFrag.class, bundle);
    }

    @Override
    public void onLoadData(Map<String, Object> params, String apiUrl) {
        // Every list request carries the user id and curSel as type, so after a toggle the server
        // returns the list for the new mode.
        params.put("userId", mUserID);
        params.put("type", curSel);
        super.onLoadData(params, apiUrl);
    }

    /**
     * Caches the row's child views on the row's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView name;
        ImageView logo;
        ImageView role;
        TextView content;
        TextView time;
        ImageView favor;
        TextView replyNum;
        TextView like;
        TextView likeMore;
        TextView city;
        GridView gvImageList;
        TextView className;// 学校  年级可不显示
    }

    @Override
    public View BindItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null tag marks a freshly inflated row; fixed settings such as the visibility of favor,
        // like and reply count are applied only then, because recycled rows keep them.
        if (convertView.getTag() == null) {
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.cls_gp_title);
            holder.logo = (ImageView) convertView
                    .findViewById(R.id.cls_gp_logo);
            holder.logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.content = (TextView) convertView
                    .findViewById(R.id.cls_gp_detail);
            holder.time = (TextView) convertView
                    .findViewById(R.id.cls_gp_time);
            holder.favor = (ImageView) convertView
                    .findViewById(R.id.cls_gp_favor);
            holder.favor.setVisibility(View.VISIBLE);
            holder.like = (TextView) convertView
                    .findViewById(R.id.cls_gp_like);
            holder.like.setVisibility(View.VISIBLE);
            holder.likeMore = (TextView) convertView
                    .findViewById(R.id.txtPraiseNames);
            holder.role = (ImageView) convertView
                    .findViewById(R.id.cls_gp_role);
            holder.replyNum = (TextView) convertView.findViewById(R.id.cls_gp_reply_num);
            holder.city = (TextView) convertView.findViewById(R.id.id_city);
            holder.replyNum.setVisibility(View.VISIBLE);
            holder.gvImageList = (GridView) convertView.findViewById(R.id.gvImageList);
            holder.className = (TextView) convertView.findViewById(R.id.cls_gp_className);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row's data comes from mEntityBean, not from position; it is final so that the click
        // listeners below capture this row's post.
        final WeiboBean bean = mEntityBean;

        // Reset first because the row may be recycled; otherwise a post with no images would show
        // the previous post's grid.
        holder.gvImageList.setVisibility(View.GONE);
        holder.gvImageList.setAdapter(null);
        if (bean.getSmallImgPath().size() > 0) {
            holder.gvImageList.setVisibility(View.VISIBLE);
            ImgGridAdapter adapter = new ImgGridAdapter(this.getActivity(), bean.getSmallImgPath(), R.layout.three_img_grid_item);
            holder.gvImageList.setAdapter(adapter);
        }
        String cityName = bean.getCityName();
        // The city label collapses with GONE when the name is empty.
        if (!StringUtil.isEmpty(cityName)) {
            holder.city.setVisibility(View.VISIBLE);
            holder.city.setText(cityName);
        } else {
            holder.city.setVisibility(View.GONE);
        }
        mImageLoader.loadImage(bean.getCreatorHeadPhoto(), holder.logo,
                R.drawable.loading_img_people);
        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToPersonalCenter(bean);
            }
        });
        holder.content.setMaxLines(10);
        StringUtil.getSpannable(holder.content, bean.getContent());
        holder.time.setText(TimeUtil.converTime(bean.getCreateTime()));
        holder.replyNum.setText(bean.getReplyCount()+" 评");
        holder.className.setText(bean.getClassName());
        // The class name is hidden for types 3 and 4 and shown for any other type, including 2 and
        // 5.
        if (curSel == 3 || curSel == 4) {
            holder.className.setVisibility(View.GONE);
        } else {
            holder.className.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift for
        // non-teachers.
        if (bean.getCreatorUserType() == Constants.USER_TEACHER) {
            holder.role.setVisibility(View.VISIBLE);
        } else {
            holder.role.setVisibility(View.INVISIBLE);
        }
        // The current user's own posts show the "me" string instead of the creator name; ids are
        // compared ignoring case.
        if (bean.getCreatorId().equalsIgnoreCase(mUserID)) {
            holder.name.setText(R.string.me);
        } else {
            holder.name.setText(bean.getCreatorName());
        }
        // 判断是否已收藏
        if (bean.getIsCollect()) {
            holder.favor.setBackgroundResource(R.drawable.cls_gp_favored);
        } else {
            holder.favor.setBackgroundResource(R.drawable.cls_gp_favor);
        }
        // Stores the row's bean before posting so that PostBack knows which item to update.
        holder.favor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFavorBean = bean;
                if (!bean.getIsCollect()) {// 等于true已收藏 false未收藏
                    addFavor(bean.getID());
                } else {
                    cancelFavor(bean.getID());
                }
            }
        });
        // 判断赞
        if (bean.getMicroBlogPraiseCount() > 0) {
            // With at least one like, the names line is shown and opens WeiboPraiseListFrag for
            // this post.
            holder.likeMore.setVisibility(View.VISIBLE);
            holder.likeMore.setText(bean.getPraiseUserNames());
            holder.like.setText(String.valueOf(bean.getMicroBlogPraiseCount()));
            holder.likeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("_id", bean.getID());
                    showFragment(WeiboPraiseListFrag.class, bundle);
                }
            });
        } else {
            // With no likes, the names line and its listener are cleared, since a recycled row may
            // still carry them.
            holder.like.setText("赞");
            holder.likeMore.setVisibility(View.GONE);
            holder.likeMore.setOnClickListener(null);
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickLike(bean);
                }
            });
        }

        // The like background shows whether the current user has liked this post.
        if (bean.getIsPraised()) {
            holder.like.setBackgroundResource(R.drawable.liked);
        } else {
            holder.like.setBackgroundResource(R.drawable.like);
        }
        holder.like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickLike(bean);
            }
        });
        // Shared by the text and the whole row, this listener opens the reply screen only when the
        // post has a non-empty id.
        View.OnClickListener Clicklistener = new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtil.isEmpty(bean.getID())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("_id", bean.getID());
                    WeiboListFrag.this.showFragment(WeiboReplyFrag.class, bundle);
                }
            }

        };
        holder.content.setOnClickListener(Clicklistener);
        convertView.setOnClickListener(Clicklistener);
        aqClient.id(holder.content).tag(bean.getContent());
        aqClient.id(holder.content).longClicked(onCopyClickLisener);
        return convertView;
    }

}
