/*
 * Shows a user's profile header above a pull-to-refresh list of that user's micro-blog posts, and
 * lets the viewer edit the profile, change photos, favorite or like posts, call, or message
 * people. Fragment_Load sets the list endpoint and row layout. addHeadViewBeforSetAdapter binds
 * the header views, and LoadView hides the optional parts and sets the list parameters. onLoadData
 * fetches the profile as request 101, and PostBack renders it through setViewData. The edit
 * dialog's close posts request 102, whose success writes the edits into the shared user objects
 * and the saved login info via refresh. Photo uploads return through onEvent, and favorite/like
 * calls (104/105) reload the list from page 1.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.LoginInfo_New;
import cn.dorneza.all.model.PersonBean;
import cn.dorneza.all.model.StudentBean;
import cn.dorneza.all.model.UserBean_New;
import cn.dorneza.all.model.WeiboBean;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.ImageViewsAct;
import com.garsalix.edu.kindergartenv2.act.PhotoSelectAct;
import com.garsalix.edu.kindergartenv2.adapter.ImgGridAdapter;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.dialog.editUserDialogFrag;
import com.garsalix.edu.kindergartenv2.events.DataChangeEvent;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

/**
 * The base class pages the list using mApiUrl, mParams and mLayout_View_item, and calls
 * BindItemView for each row; this class supplies those values and the header.
 */
public class UserCenterFrag extends ListViewBaseFragment<IListEntity<WeiboBean>, WeiboBean> {

    /**
     * The father/parent fields first point at header views, then setViewData reassigns them for
     * each inflated parent row, so afterwards they refer to the last row built.
     */
    private TextView mUserName, mBirthDay, mUserClass, mUserSignature,
            mNameFather, mPhoneFather;
    private ImageView mUserImage, mImageBg, mImageFather, mCameraUser,
            mCameraFather, mMsgFather, mTelFather, mClassIcon, mBirthIcon,
            mTelUser, mMsgUser;
    private LinearLayout mParentBar;
    private View mLine;
    /**
     * Target view for a pending photo change, set by OpenPhotoSelectDialog and filled with the
     * uploaded image in onEvent.
     */
    private ImageView m_imageView = null;// 设置头像
    /**
     * Profile from the last successful request 101; a 102 result is ignored while this is still
     * null.
     */
    private UserBean_New mUserData;
    /**
     * Person whose edit is pending, set when the dialog opens and cleared after a successful 102.
     */
    private PersonBean lastEditPerson;
    /**
     * Values returned by the dialog, kept until the 102 response so they are applied only when the
     * server accepts them.
     */
    private UserBean_New lastEditInfo;

    @Override
    protected void Fragment_Load() {
        // Runs before the view is built, so the title, list URL and row layout are ready when the
        // base class starts loading.
        mTitle = getString(R.string.usercenter);

        // 微博的相关设置
        mApiUrl = HttpUrl.new_getMicroBlogList;
        mLayout_View_item = R.layout.weibo_list_item;
        mainFrmCode = ClassFamilyFrag.class.hashCode();

    }

    @Override
    public void addHeadViewBeforSetAdapter(PullToRefreshListView listView, View mainView) {
        // The header is a separate inflated view; every field is bound here before LoadView and
        // setViewData touch them.
        View vhead = getLayoutInflater().inflate(R.layout.usercenter_head);
        mUserImage = (ImageView) vhead.findViewById(R.id.id_user_img);
        mUserName = (TextView) vhead.findViewById(R.id.id_user_name);
        mBirthDay = (TextView) vhead.findViewById(R.id.id_user_birth);
        mBirthIcon = (ImageView) vhead.findViewById(R.id.birth_icon);
        mCameraUser = (ImageView) vhead.findViewById(R.id.id_camera_user);
        mUserClass = (TextView) vhead.findViewById(R.id.id_class_tel);
        mClassIcon = (ImageView) vhead.findViewById(R.id.user_class_icon);

        mUserSignature = (TextView) vhead.findViewById(R.id.txt_user_signature);

        mImageBg = (ImageView) vhead.findViewById(R.id.id_user_bg);

        // bar
        mImageFather = (ImageView) vhead.findViewById(R.id.id_img_father);
        mNameFather = (TextView) vhead.findViewById(R.id.id_name_father);
        mPhoneFather = (TextView) vhead.findViewById(R.id.id_phone_father);
        mTelFather = (ImageView) vhead.findViewById(R.id.id_tel_father);
        mMsgFather = (ImageView) vhead.findViewById(R.id.id_msg_father);

        mParentBar = (LinearLayout) vhead.findViewById(R.id.usercenter_pbar);

        mTelUser = (ImageView) vhead.findViewById(R.id.btn_tel);
        mMsgUser = (ImageView) vhead.findViewById(R.id.btn_msg);

        // 手动添加头布局
        mListView.getRefreshableView().addHeaderView(vhead);
    }

    /**
     * The layout argument is ignored and R.layout.usercenter is always used; the header fields are
     * read right after super.LoadView, so they must already be bound by then.
     */
    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container,
                         int layout) {
        // 设定头部的布局
        View v = super.LoadView(inflater, container, R.layout.usercenter);

        // Baseline state: setViewData only turns these parts visible and never hides the signature
        // or birthday again, so each render must start from this state.
        mParentBar.setVisibility(View.GONE);
        mCameraUser.setVisibility(View.GONE);
        mUserSignature.setVisibility(View.INVISIBLE);
        mBirthDay.setVisibility(View.INVISIBLE);
        mBirthIcon.setVisibility(View.INVISIBLE);
        mMsgUser.setVisibility(View.INVISIBLE);
        mTelUser.setVisibility(View.INVISIBLE);

        getCurrentUser();
        // Parameters for the post list request at mApiUrl; the same map is reused when PostBack
        // reloads page 1 after a favorite or like.
        mParams.put("type", 4);
        mParams.put("userId", mUserID);

        return v;
    }

    // 根据id是否匹配改变标题右侧的按钮,参数为视图所指的用户
    private void changeTitle(final PersonBean editPer, List<PersonBean> plist) {
        if (mTitleBar != null && isFamily(editPer.getUserID(), plist)) {
            mTitleBar.setRightButton(R.drawable.edit, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openEditDialog(editPer);
                }
            });
        }
    }

    @Override
    protected void PostBack(HttpStatus bean, int requestCode) {
        // Failed responses are dropped without touching the view; request codes are 101 profile
        // load, 102 profile update, 104 favorite change and 105 like change.
        if (bean.getState()) {
            if (requestCode == 101) {
                if (bean instanceof LoginInfo_New) {
                    // The 101 response must be a LoginInfo_New; any other type leaves mUserData
                    // and the header unchanged.
                    mUserData = ((LoginInfo_New) bean).getUserInfo();
                    setViewData(mUserData);
                }
            } else if (requestCode == 102) {
                // All three must be set, which ties this response to a dialog close that happened
                // after a profile was loaded.
                if (mUserData != null && lastEditPerson != null
                        && lastEditInfo != null) {
                    // Edits are written into the shared objects, not into copies, so every later
                    // read of lastEditPerson and the current user sees them.
                    lastEditPerson.setUserName(lastEditInfo.getUserName()); // 该id的用户
                    getCurrentUser().setSignature(
                            lastEditInfo.getSignature());
                    mUserData.setSignature(lastEditInfo.getSignature());

                    lastEditPerson.setBirthday(lastEditInfo.getBirthday());
                    // For non-teacher accounts the dialog's className field carries the parent's
                    // own name (see openEditDialog), so it is written back as the current user's
                    // name, and as the header's only when the page shown is the parent's own.
                    if (getCurrentUser().getUserType() != Constants.USER_TEACHER) {
                        getCurrentUser().setUserName(
                                lastEditInfo.getClassName());
                        if (isMySelf(mUserData.getUserID()))
                            mUserData.setUserName(lastEditInfo.getClassName());
                        lastEditPerson.setSex(lastEditInfo.getSex());
                    }
                    // Reset to the same baseline as LoadView before re-rendering; for example, a
                    // signature cleared in the dialog stays hidden instead of keeping its old
                    // visibility.
                    mParentBar.setVisibility(View.GONE);
                    mCameraUser.setVisibility(View.GONE);
                    mUserSignature.setVisibility(View.INVISIBLE);
                    mBirthDay.setVisibility(View.INVISIBLE);
                    mBirthIcon.setVisibility(View.INVISIBLE);
                    mMsgUser.setVisibility(View.INVISIBLE);
                    mTelUser.setVisibility(View.INVISIBLE);

                    setViewData(mUserData);
                    // refresh runs after the current user is updated, so the saved login info
                    // holds the new name and signature.
                    refresh();
                    // Clearing both means a repeated 102 response without a new dialog close
                    // changes nothing.
                    lastEditPerson = null;
                    lastEditInfo = null;
                }

            } else if (requestCode == 104 || requestCode == 105) {
                // Favorite and like state comes only from the server, so the list reloads from
                // page 1 to redraw the icons and counts.
                mPageIndex = 1;
                onLoadData(mParams, mApiUrl, true, -1);
            }
        }

    }

    @Override
    public void onLoadData() {
        // The base load runs first; the profile request is then posted with code 101.
        super.onLoadData();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", mUserID);
        // Asks the client to cache the profile response for 30000; refresh deletes that cached
        // file after an edit so the next load does not show stale data.
        aqClient.cache(30000);
        PostData(params, HttpUrl.new_user_getinfo, 101, LoginInfo_New.class,
                false);

    }

    // 清理缓存并更新本地登录信息
    private void refresh() {
        // The map is built exactly like the one in onLoadData so the cache key matches; with a
        // single entry, toString gives "{userId=<id>}", appended to the info URL.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", mUserID);
        // 清理掉刚才修改的缓存
        File f = aqClient.getCachedFile(HttpUrl.new_user_getinfo
                + params.toString());
        if (f != null && f.exists()) {
            f.delete();
        }
        // 更新本地的缓存
        LoginInfo_New loginfo = LocalCookie.getLoginInfo();
        loginfo.setUserInfo(getCurrentUser());
        LocalCookie.saveLoginInfo(loginfo);

    }

    /**
     * Created on the first open only and reused; setEditUser pushes fresh data into it on every
     * open.
     */
    private editUserDialogFrag editDialog;

    private void openEditDialog(final PersonBean editPer) {

        // 1.数据
        lastEditPerson = editPer;
        // The dialog edits a new object, so cancelled or failed edits never reach the shown user
        // until PostBack 102 copies them over.
        UserBean_New user = new UserBean_New();
        user.setUserType(getCurrentUser().getUserType());
        user.setUserName(editPer.getUserName());
        user.setSignature(getCurrentUser().getSignature());
        // Birthday, sex and the parent name (in the className slot) are filled only for
        // non-teacher accounts, matching the fields the student update sends.
        if (getCurrentUser().getUserType() != Constants.USER_TEACHER) {
            user.setBirthday(editPer.getBirthday());
            user.setClassName(getCurrentUser().getUserName());
            user.setSex(editPer.getSex());
        }

        // 2.实例化。。。

        if (editDialog == null) {
            editDialog = new editUserDialogFrag(user);
            // 设定dialog的关闭listener
            editDialog.setDialogCloseListener(new editUserDialogFrag.DialogCloseListener() {
                @Override
                public void onClosed(UserBean_New u) {
                    // 请求数据，保留原值
                    lastEditInfo = u;

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("signature", u.getSignature());
                    // Branches on the logged-in user's type, not on the edited person's:
                    // non-teachers update a student with the parent name in parName, teachers
                    // update their own name.
                    if (getCurrentUser().getUserType() != Constants.USER_TEACHER) {
                        // 如果是学生的话
                        params.put("parName", u.getClassName());
                        params.put("stuId", editPer.getUserID());
                        params.put("stuBirthDay", u.getBirthday());
                        params.put("stuSex", u.getSex());
                        params.put("stuName", u.getUserName());
                        PostData(params, HttpUrl.new_user_updateStudent,
                                102);
                    } else {
                        // 如果是老师的话
                        params.put("userName", u.getUserName());
                        PostData(params, HttpUrl.new_user_updateTeacher, 102);
                    }

                }
            });
        }
        editDialog.setEditUser(user);
        editDialog.show(getChildFragmentManager());

    }

    /**
     * 判断compareId是否为当前用户本人，或当前用户是否在plist中
     */
    private boolean isFamily(String compareId, List<PersonBean> plist) {
        boolean isFam = false;
        // An empty id or a missing current user gives false before isMySelf runs, so isMySelf is
        // not reached with those values from here.
        if (StringUtil.isEmpty(compareId)) {
            return isFam;
        }

        if (getCurrentUser() == null) {
            return isFam;
        }
        if (isMySelf(compareId)) {
            isFam = true;
        } else if (plist != null) {
            for (PersonBean bean : plist) {
                if (getCurrentUser().getUserID().equals(bean.getUserID())) {
                    isFam = true;
                    break;
                }
            }
        }

        return isFam;
    }

    /**
     * 是否是本人
     */
    private boolean isMySelf(String id) {
        return id.equals(getCurrentUser().getUserID());
    }

    // 判断是否同一个班级
    boolean isSameClass = false;

    /**
     * Type 2 shows the default student in the header; other types show the bean itself, with type
     * 4 getting age, birthday and class, and the rest getting the teacher layout. Types 2 and 4
     * then rebuild the parent bar; a null bean leaves the view as it is.
     */
    private void setViewData(UserBean_New bean) {
        if (bean != null) {
            isSameClass = LocalCookie.isSameClass(bean);
            // 背景图片
            if (!StringUtil.isEmpty(bean.getProfilePhoto())) {
                mImageLoader.loadImage(bean.getProfilePhoto(),
                        mImageBg, R.drawable.img_user_bg, 640,604);
                mImageBg.setTag(R.id.id_user_photo,bean.getProfilePhoto_Big());
            } else {
                mImageLoader.loadImage(R.drawable.img_user_bg, mImageBg);
            }
            // 签名
            if (!StringUtil.isEmpty(bean.getSignature())) {
                mUserSignature.setText(bean.getSignature());
                mUserSignature.setVisibility(View.VISIBLE);
            }
            // 不同身份的判断
            if (bean.getUserType() == 2) {// 如果是家长，则是多个学生列表

                ArrayList<StudentBean> list = bean.getStudentList();
                // A type-2 user with no students leaves the photo, name and class untouched, so
                // only the background, signature and parent bar change.
                if (list != null && list.size() > 0) {
                    StudentBean user = bean.getDefaultStudent(); // 默认显示的孩子
                    // The edit button targets the default student, checked against the parent
                    // user's parent list.
                    changeTitle(user, bean.getParentList());
                    String img = user
                            .getSmallPhotoPath();
                    mImageLoader.loadImage(img,
                            mUserImage, R.drawable.loading_img_people);
                    // The big photo path and user id are stored as tags; bigPhotoLisener reads the
                    // first, and onClickListener reads the second to know whose photo to replace.
                    mUserImage.setTag(R.id.id_user_photo, user.getBigPhotoPath());
                    mUserImage.setTag(R.id.id_user_name, user.getUserID());
                    // 如果是自己，那么就开放编辑状态
                    if (isMySelf(bean.getUserID())) {

                        convertView.findViewById(R.id.id_user_bg_show).setVisibility(View.VISIBLE);
                        mImageBg.setOnClickListener(onClickListener);
                        mCameraUser.setVisibility(View.VISIBLE);
                        mUserImage.setOnClickListener(onClickListener);

                    } else {
                        convertView.findViewById(R.id.id_user_bg_show).setVisibility(View.GONE);
                        mCameraUser.setVisibility(View.GONE);
                        mUserImage.setOnClickListener(bigPhotoLisener);
                        mImageBg.setOnClickListener(bigPhotoLisener);
                    }
                    // 姓名+年龄
                    String unameStr = user.getUserName();
                    // Age is appended only when positive: name "Li" with age 5 shows "Li  5岁",
                    // while age 0 shows just "Li".
                    if (user.getAge() > 0) {
                        unameStr += "  " + user.getAge() + "岁";
                    }
                    mUserName.setText(unameStr);
                    // 心形符号 + 生日
                    if (!StringUtil.isEmpty(user.getBirthday())) {
                        mBirthIcon.setVisibility(View.VISIBLE);
                        mBirthDay.setVisibility(View.VISIBLE);
                        mBirthIcon.setImageResource(R.drawable.personal_heart);
                        mBirthDay.setText(user.getBirthday());
                    }
                    // 班级图片 + 班级名字
                    mClassIcon.setImageResource(R.drawable.class_icon);
                    mUserClass.setText(user.getClassName());
                }
            } else {// 老师，或者家长查看别人视图的时候
                changeTitle(bean, bean.getParentList());
                String img = bean.getSmallPhotoPath();
                mImageLoader.loadImage(img,
                        mUserImage, R.drawable.loading_img_people);
                mUserImage.setTag(R.id.id_user_photo, bean.getBigPhotoPath());
                mUserImage.setTag(R.id.id_user_name, bean.getUserID());

                // 如果是自己或家人，那么就开放编辑状态
                if (isFamily(bean.getUserID(), bean.getParentList())) {

                    convertView.findViewById(R.id.id_user_bg_show).setVisibility(View.VISIBLE);
                    mImageBg.setOnClickListener(onClickListener);
                    mCameraUser.setVisibility(View.VISIBLE);
                    mUserImage.setOnClickListener(onClickListener);
                } else {
                    mCameraUser.setVisibility(View.GONE);
                    mUserImage.setOnClickListener(bigPhotoLisener);
                    mImageBg.setOnClickListener(bigPhotoLisener);
                }
                if (bean.getUserType() == 4) {
                    // 姓名+年龄
                    String unameStr = bean.getUserName();
                    if (bean.getAge() > 0) {
                        unameStr += "  " + bean.getAge() + "岁";
                    }
                    mUserName.setText(unameStr);
                    // 心形符号 + 生日
                    if (!StringUtil.isEmpty(bean.getBirthday())) {
                        mBirthIcon.setVisibility(View.VISIBLE);
                        mBirthDay.setVisibility(View.VISIBLE);
                        mBirthIcon.setImageResource(R.drawable.personal_heart);
                        mBirthDay.setText(bean.getBirthday());
                    }
                    // 班级图片 + 班级名字
                    mClassIcon.setImageResource(R.drawable.class_icon);
                    mUserClass.setText(bean.getClassName());
                } else {// 老师
                    mUserName.setText(bean.getUserName());
                    // In the teacher layout the birthday row shows the teach name and the class
                    // row shows the login name with a phone icon.
                    mBirthIcon.setVisibility(View.VISIBLE);
                    mBirthDay.setVisibility(View.VISIBLE);
                    mBirthIcon.setImageResource(R.drawable.ms);
                    mBirthDay.setText(bean.getTeachName());
                    mClassIcon.setImageResource(R.drawable.phone_icon);
                    mUserClass.setText(bean.getLoginName()); // 登陆名
                    mTelUser.setVisibility(View.VISIBLE);
                    // The login name is stored as the tag so the call handler dials it.
                    mTelUser.setTag(bean.getLoginName());
                    mTelUser.setOnClickListener(onClickListener);
                    // The message button appears only on someone else's page; its tag is the
                    // profile bean that the click handler passes to the chat panel.
                    if (!isMySelf(bean.getUserID())) {
                        mMsgUser.setVisibility(View.VISIBLE);
                        mMsgUser.setTag(bean);
                        mMsgUser.setOnClickListener(onClickListener);
                    }

                }

            }
            // 父list的列表显示
            if (bean.getUserType() == 2
                    || bean.getUserType() == 4) {
                ArrayList<PersonBean> plist = bean.getParentList();
                if (plist != null && plist.size() > 0) {
                    mParentBar.setVisibility(View.VISIBLE);
                    // Old rows are removed first so repeated renders, such as after an edit, do
                    // not stack duplicate parents.
                    mParentBar.removeAllViews();
                    for (int i = 0; i < plist.size(); i++) {
                        PersonBean user = plist.get(i);
                        // 获取视图
                        View vhead = getLayoutInflater().inflate(
                                R.layout.usercenter_head_parent);
                        mImageFather = (ImageView) vhead
                                .findViewById(R.id.id_img_father);
                        mCameraFather = (ImageView) vhead
                                .findViewById(R.id.id_camera_father);
                        mNameFather = (TextView) vhead
                                .findViewById(R.id.id_name_father);
                        mPhoneFather = (TextView) vhead
                                .findViewById(R.id.id_phone_father);
                        mTelFather = (ImageView) vhead
                                .findViewById(R.id.id_tel_father);
                        mMsgFather = (ImageView) vhead
                                .findViewById(R.id.id_msg_father);
                        mLine = vhead.findViewById(R.id.id_parent_line);

                        mTelFather.setVisibility(View.GONE);
                        mMsgFather.setVisibility(View.GONE);
                        // Only the logged-in user's own row gets the camera icon and the
                        // photo-change click; other rows open the big photo.
                        if (isMySelf(user.getUserID())) {
                            mCameraFather.setVisibility(View.VISIBLE);
                            mImageFather.setOnClickListener(onClickListener);
                        } else {
                            mCameraFather.setVisibility(View.GONE);
                            mImageFather.setOnClickListener(bigPhotoLisener);
                        }

                        // 点击查看大图
                        mImageFather.setTag(R.id.id_user_photo,
                                user.getBigPhotoPath());
                        mImageFather.setTag(R.id.id_user_name, user.getUserID());

                        // 设定图片
                        String fatherImage = user
                                .getSmallPhotoPath();
                        mImageLoader.loadImage(fatherImage,
                                mImageFather, R.drawable.loading_img_people);
                        mNameFather.setText(user.getUserName());
                        mPhoneFather.setVisibility(View.VISIBLE);
                        // Outside the same class the number is shown through
                        // StringUtil.hidePhoneNumber and no call button appears; in the same class
                        // the full number is shown and tagged for dialing.
                        if (!isSameClass) {
                            mTelFather.setVisibility(View.GONE);
                            mPhoneFather.setText(StringUtil
                                    .hidePhoneNumber(user.getLoginName()));
                        } else {
                            mTelFather.setVisibility(View.VISIBLE);
                            mPhoneFather.setText(user.getLoginName());
                            mTelFather.setTag(user.getLoginName());
                            mTelFather.setOnClickListener(onClickListener);
                        }

                        // 不能给自己发信息
                        if (!isMySelf(user.getUserID())) {
                            mMsgFather.setVisibility(View.VISIBLE);
                            mMsgFather.setTag(user);
                            mMsgFather.setOnClickListener(onClickListener);
                        }
                        // The divider is dropped only on the last row, so a single parent shows no
                        // divider.
                        if (i == plist.size() - 1) {
                            mLine.setVisibility(View.GONE);
                        }
                        // 添加到容器
                        mParentBar.addView(vhead);
                    }
                }
            }
        }

    }

    @Override
    public void onEvent(DataChangeEvent event) {
        if (event == null || event.Target != this.getClass().hashCode()) {
            return;
        }

        if (getCurrentUser() == null) {// 容错
            return;
        }
        String imgPath = event.Result.getResultContent();
        // The uploaded image is shown in the view that started the selection before the cached
        // user data is updated.
        mImageLoader.loadImage(imgPath, m_imageView);
        // editUserID holds either the marker "updateBgImg" or the id whose photo changed; empty
        // means no pending change, so only the image is updated.
        if (!StringUtil.isEmpty(editUserID)) {
            // 改变缓存
            if (editUserID.equals("updateBgImg")) {
                getCurrentUser().setProfilePhoto(imgPath);
            } else {
                if (isMySelf(editUserID)) {// 该id的用户
                    getCurrentUser().setSmallPhotoPath(imgPath);

                } else {// 否则就是改孩子
                    ArrayList<StudentBean> sList = getCurrentUser()
                            .getStudentList();
                    if (sList != null && sList.size() > 0) {
                        // 在列表中找到child就改变它
                        for (StudentBean u : sList) {
                            if (u.getUserID().equals(editUserID)) {
                                sList.remove(u);
                                u.setSmallPhotoPath(imgPath);
                                sList.add(u);
                                getCurrentUser().setStudentList(sList);
                                break;
                            }
                        }
                    }
                }
            }
            // Persists the new photo path into the saved login info and drops the cached profile
            // response.
            refresh();

            // Cleared so a later event without a new selection does not update the cache again.
            editUserID = "";
        }

    }

    /**
     * Set only by OpenPhotoSelectDialog and consumed by onEvent.
     */
    String editUserID;

    /**
     * 打开拍照选则框
     */
    private void OpenPhotoSelectDialog(ImageView imgView, String uid) {
        // 请求拍照
        m_imageView = imgView;
        // 设定修改id
        editUserID = uid;
        // The marker "updateBgImg" selects the background endpoint; any other value is a user id
        // and uses the head photo endpoint.
        String uploadUrl = HttpUrl.new_user_updatehead;
        if (editUserID.equals("updateBgImg")) {
            uploadUrl = HttpUrl.new_user_updateBgImg;
        }
        // 开启拍照
        Intent intent = new Intent(getActivity(), PhotoSelectAct.class);
        intent.putExtra("userId", uid);
        intent.putExtra("uploadUrl", uploadUrl);
        // Tags the request with this class's hash code so the resulting DataChangeEvent is routed
        // back to onEvent here.
        intent.putExtra("formType", this.getClass().hashCode());
        startActivity(intent);

    }

    /**
     * Favorite and unfavorite both use code 104, so either success reloads the list.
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
     * Picks like or unlike from the bean's current praised flag; both use code 105.
     */
    private void clickLike(WeiboBean bean) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("id", bean.getID());
        if (bean.getIsPraised()) {
            PostData(param, HttpUrl.new_cancelLike, 105);
        } else {
            PostData(param, HttpUrl.new_likeMicroBlog, 105);
        }
    }

    /**
     * Row view references, cached in the row's tag so views are found only once per recycled row.
     */
    private static class ViewHolder {
        TextView name;
        ImageView logo;
        TextView content;
        TextView time;
        ImageView favor;
        TextView replyNum;
        TextView className;
        TextView like;
        ImageView role;
        GridView gvImageList;
        TextView city;
    }

    @Override
    public View BindItemView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row without a tag is new: views are looked up and the always-visible favor, reply and
        // like views are shown once.
        if (convertView.getTag() == null) {
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.cls_gp_title);
            holder.logo = (ImageView) convertView.findViewById(R.id.cls_gp_logo);
            holder.logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.content = (TextView) convertView
                    .findViewById(R.id.cls_gp_detail);
            holder.time = (TextView) convertView.findViewById(R.id.cls_gp_time);
            holder.favor = (ImageView) convertView
                    .findViewById(R.id.cls_gp_favor);
            holder.favor.setVisibility(View.VISIBLE);
            holder.role = (ImageView) convertView.findViewById(R.id.cls_gp_role);
            holder.replyNum = (TextView) convertView
                    .findViewById(R.id.cls_gp_reply_num);
            holder.city = (TextView) convertView.findViewById(R.id.id_city);
            holder.replyNum.setVisibility(View.VISIBLE);
            holder.gvImageList = (GridView) convertView
                    .findViewById(R.id.gvImageList);
            holder.className = (TextView) convertView
                    .findViewById(R.id.cls_gp_className);
            holder.like = (TextView) convertView
                    .findViewById(R.id.cls_gp_like);
            holder.like.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row data comes from the inherited mEntityBean, not from position.
        final WeiboBean bean = mEntityBean;

        // The grid is cleared first because a recycled row may still hold the previous post's
        // images.
        holder.gvImageList.setVisibility(View.GONE);
        holder.gvImageList.setAdapter(null);
        if (bean.getSmallImgPath().size() > 0) {
            holder.gvImageList.setVisibility(View.VISIBLE);
            ImgGridAdapter adapter = new ImgGridAdapter(getActivity(),
                    bean.getSmallImgPath(), R.layout.three_img_grid_item);
            holder.gvImageList.setAdapter(adapter);

        }

        String cityName = bean.getCityName();
        if (StringUtil.isEmpty(cityName)) {
            holder.city.setVisibility(View.GONE);
        } else {
            holder.city.setVisibility(View.VISIBLE);
            holder.city.setText(cityName);
        }
        String logoUrl = bean.getCreatorHeadPhoto();
        mImageLoader.loadImage(logoUrl, holder.logo,
                R.drawable.loading_img_people);
        // 显示前10行
        holder.content.setMaxLines(10);
        StringUtil.getSpannable(holder.content, bean.getContent());
        holder.time.setText(TimeUtil.converTime(bean.getCreateTime()));
        holder.replyNum.setText(bean.getReplyCount() + " 评");
        holder.className.setText(bean.getClassName());
        // The class name is set but kept hidden on this screen.
        holder.className.setVisibility(View.GONE);

        // The role badge uses INVISIBLE rather than GONE for non-teachers, so the row layout keeps
        // its spacing.
        if (bean.getCreatorUserType() == Constants.USER_TEACHER) {
            holder.role.setVisibility(View.VISIBLE);
        } else {
            holder.role.setVisibility(View.INVISIBLE);
        }

        if (isMySelf(bean.getCreatorId())) {
            holder.name.setText(R.string.me);
        } else {
            holder.name.setText(bean.getCreatorName());
        }

        if (bean.getIsCollect()) {
            holder.favor.setBackgroundResource(R.drawable.cls_gp_favored);
        } else {
            holder.favor.setBackgroundResource(R.drawable.cls_gp_favor);
        }
        // The flag is read at click time; it only changes when the 104 reload brings new data, so
        // repeated clicks before then send the same request.
        holder.favor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!bean.getIsCollect()) {
                    addFavor(bean.getID());
                } else {
                    cancelFavor(bean.getID());
                }

            }
        });
        // 赞
        if (bean.getMicroBlogPraiseCount() > 0) {
            holder.like.setText(String.valueOf(bean.getMicroBlogPraiseCount()));
        } else {
            holder.like.setText("赞");
        }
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

        // Posts without an id open nothing when tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(bean.getID())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("_id", bean.getID());
                    showFragment(WeiboReplyFrag.class, bundle);
                }
            }
        });
        return convertView;
    }

    /**
     * Opens the image viewer with a one-item list holding the big photo path from the view's tag;
     * an empty or missing path does nothing.
     */
    View.OnClickListener bigPhotoLisener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String bigImagePath = (String) v.getTag(R.id.id_user_photo);
            if (!StringUtil.isEmpty(bigImagePath)) {
                ArrayList<String> list = new ArrayList<>();
                list.add(bigImagePath);
                Intent i = new Intent();
                i.setClass(getActivity(), ImageViewsAct.class);
                i.putExtra("image_browse_from_bbs", true);
                i.putStringArrayListExtra("image_browse_extras", list);
                startActivity(i);
            }
        }
    };
    /**
     * Dispatches on view id: background and photos start a photo change, message buttons open chat
     * with the tagged person, and tel buttons dial the tagged login name.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_user_bg:
                    OpenPhotoSelectDialog((ImageView) v, "updateBgImg");
                    break;
                case R.id.id_user_img:
                case R.id.id_img_father:
                    // Relies on setViewData having stored the user id as the id_user_name tag on
                    // these photo views.
                    OpenPhotoSelectDialog((ImageView) v, v
                            .getTag(R.id.id_user_name).toString());
                    break;
                case R.id.id_msg_father:
                case R.id.btn_msg:// 发信息
                    PersonBean bean = (PersonBean) v.getTag();
                    showChatPanlFrag(bean, false, null);

                    break;
                case R.id.btn_tel:
                case R.id.id_tel_father:// 拨打电话
                    String tel = String.valueOf(v.getTag());
                    AppUtil.callPhone(getActivity(), tel);
                    break;
                default:
                    break;
            }
        }
    };
}
