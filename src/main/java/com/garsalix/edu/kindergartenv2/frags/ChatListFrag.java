/*
 * Builds the conversation list for the current user. The base list fragment fetches conversations
 * from the chat endpoint. transform then reshapes the result before the base class receives it,
 * and BindItemView draws each row. transform keeps one-to-one messages as they are, filters group
 * messages against the user's owned classes and appends placeholder group rows. It uses
 * TeachClass.onChecked as a scratch flag within one call and clears it on every owned class before
 * returning. The title bar's right button opens ContactsFrag.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.view.View;
import android.view.ViewGroup;

import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.MsgBean;
import cn.dorneza.all.model.MsgListEntity;
import cn.dorneza.all.model.TeachClass;

import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class ChatListFrag extends ListViewBaseFragment<IListEntity<MsgBean>, MsgBean> {

    @Override
    protected void Fragment_Load() {
        mIsFirstShow = true;
        mTitle = getString(R.string.message);
        mLayout_View_item = R.layout.chat_list_item;
        // Conversations are requested for the logged-in user's ID, read from LocalCookie when the
        // fragment loads.
        mParams.put("userId", LocalCookie.getUserID());
        mApiUrl = HttpUrl.chat_GetConvList;

        ihashCode = 1010;
    }

    @Override
    public void setTitle() {
        super.setTitle();

        // The contacts button is added only when the base class has created a title bar.
        if (mTitleBar != null) {
            mTitleBar.setRightButton(R.drawable.c_select_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(ContactsFrag.class);
                }
            });
        }

    }

    @Override
    public void transform(IListEntity<MsgBean> listBean) {
        // The owned classes drive both the group-message filter and the placeholder rows. When
        // this is null or empty, every group message is dropped and no placeholder is added.
        List<TeachClass> teachList = getCurrentUser().getOwnerClass();

        List<MsgBean> backList = new ArrayList<MsgBean>();
        if (listBean != null && listBean.getCount() > 0) {
            List<MsgBean> dataList = listBean.getList();
            for (MsgBean msg : dataList) {
                // Messages keep server order in backList, and non-group messages pass through
                // untouched.
                if (msg.isMucMsg) {
                    // group messages are kept only for classes the user belongs to
                    if (teachList != null && teachList.size() > 0) {
                        for (TeachClass cls : teachList) {
                            // getRecvID() must be non-null for group messages, or equals throws.
                            // The break stops the inner loop so a message is added at most once.
                            // Two messages for the same class are both kept.
                            if (msg.getRecvID().equals(cls.getClassID())) {
                                cls.onChecked = true;

                                msg.setRecvName(cls.getClassName());
                                backList.add(msg);
                                break;
                            }
                        }
                    }
                } else {
                    backList.add(msg);
                }
            }
        }

        // add a placeholder conversation for every class without messages
        if (teachList != null && teachList.size() > 0) {
            // Placeholders follow all server messages, in teachList order. Example: owned classes
            // A and B, and server messages group-to-A, group-to-C and one private message, give
            // group-to-A, private, then a placeholder for B; the message to C is dropped.
            for (TeachClass cls : teachList) {
                if (!cls.onChecked) {
                    MsgBean msg = new MsgBean();

                    msg.setRecvID(cls.getClassID());
                    msg.setRecvName(cls.getClassName());
                    // Status 1 keeps the id_logo_tag view hidden in BindItemView, which shows it
                    // only for status below 1.
                    msg.setStatus(1);
                    msg.setAllContent("小伙伴们都在这里！");
                    msg.setMsgType(MsgListEntity.PRT_TEXT);
                    // The class ID is used as both receiver ID and conversation ID of the
                    // placeholder.
                    msg.setConvId(cls.getClassID());
                    msg.isMucMsg = true;
                    backList.add(msg);
                }
                // This runs for matched and unmatched classes alike, so no flag survives into the
                // next transform call.
                cls.onChecked = false;
            }
        }

        // With a null listBean, the built list, placeholders included, is discarded and null goes
        // to the base class.
        if (listBean != null) {
            listBean.setList(backList);
            listBean.setCount(backList.size());
        }

        super.transform(listBean);
    }

    @Override
    public View BindItemView(int position, View convertView, ViewGroup parent) {
        // When mEntityBean is null, convertView is returned unchanged.
        if (mEntityBean != null) {
            // The recycled logo is cleared first so the previous row's picture is not shown while
            // the new one loads.
            aqClient.id(R.id.logo).getImageView().setImageBitmap(null);

            final MsgBean bean = mEntityBean;

            String nameStr = bean.getUserName();
            if (bean.isMucMsg) {
                aqClient.id(R.id.logo).image(R.drawable.c_class_muc);
                aqClient.id(R.id.title).text(bean.getRecvName());
            } else {
                String title = "";
                String imgUrl = "";
                // getStuID() must be non-null here. When it equals the current user ID, the
                // receiver's name and photo are shown; otherwise the user name and user photo are
                // shown.
                if (bean.getStuID().equals(mUserID)) {
                    title = bean.getRecvName();
                    imgUrl = HttpUrl.getUrl(bean.getRecvPhoto());
                } else {
                    title = bean.getUserName();
                    imgUrl = HttpUrl.getUrl(bean.getUserPhoto());
                }
                aqClient.id(R.id.title).text(title);
                mImageLoader.loadImage(imgUrl, aqClient.id(R.id.logo).getImageView(), R.drawable.loading_img_people);
            }

            aqClient.id(R.id.content).text("");
            String msgBody = "";
            // Only text uses the stored content. Voice, photo and location get fixed bracketed
            // labels, and any other type leaves the body empty.
            switch (bean.getMsgType()) {
                case MsgListEntity.PRT_TEXT:
                    msgBody = bean.getAllContent();
                    break;
                case MsgListEntity.PRT_VOICE:
                    msgBody = "[语音]";
                    break;
                case MsgListEntity.PRT_PHOTO:
                    msgBody = "[图片]";
                    break;
                case MsgListEntity.PRT_LOCATION:
                    msgBody = "[地理位置]";
                    break;
                default:
                    break;
            }

            // Type 100 shows the raw content with no name prefix. For other types, a non-empty
            // name plus a colon is prefixed, but only when the body is non-empty. Example: name
            // Ann on a photo message gives Ann: followed by the photo label.
            if (bean.getMsgType() == 100) {
                msgBody = bean.getAllContent();
            } else {
                if (!StringUtil.isEmpty(nameStr)) {
                    nameStr += ":";
                    if (!StringUtil.isEmpty(msgBody)) {
                        msgBody = nameStr + msgBody;
                    }
                }
            }

            // Text bodies go through StringUtil.getSpannable, and other bodies are set as plain
            // text. An empty body on a group row falls back to the fixed text, while an empty
            // one-to-one row stays blank because the content was cleared above.
            if (!StringUtil.isEmpty(msgBody)) {
                if (bean.getMsgType() == MsgListEntity.PRT_TEXT) {
                    StringUtil.getSpannable(aqClient.id(R.id.content).getTextView(), msgBody);
                } else {
                    aqClient.id(R.id.content).text(msgBody);
                }
            } else if (bean.isMucMsg) {
                aqClient.id(R.id.content).text("小伙伴们都在这里！");
            }
            aqClient.id(R.id.id_msg_time).text(bean.getMsgTime());

            aqClient.id(R.id.id_logo_tag).getView().setVisibility(View.GONE);
            // The tag view is hidden first and shown only for status below 1, so a recycled row
            // never keeps a stale tag.
            if (bean.getStatus() < 1) {
                aqClient.id(R.id.id_logo_tag).getView().setVisibility(View.VISIBLE);
            }

            // Each bind replaces the click handler with one capturing this row's bean.
            aqClient.id(convertView).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChatPanlFrag(bean, null);
                }
            });
        }

        return convertView;
    }
}
