/*
 * Shows the replies to a broadcast and lets the user post one. LoadView swaps in a layout with a
 * visible CommitToolbar whose send action calls doCommitAction. That method sends request 103 with
 * the text and mKeyID. On success, PostBack reloads the list. Rows are bound through a ViewHolder
 * kept in each convertView's tag.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.WeiboReplyBean;

import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.garsalix.edu.kindergartenv2.view.CommitToolbar;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

/**
 * 回复列表
 */
public class NoticeReplyListFrag extends ListViewBaseFragment<IListEntity<WeiboReplyBean>, WeiboReplyBean> {

    @Override
    protected void Fragment_Load() {
        mTitle = getString(R.string.talkabout);
        mApiUrl = HttpUrl.new_getBroadCastReplyList;
        mLayout_View_item = R.layout.item_news;
        isDataRefresh = true;
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        // Ignores the layout argument and always uses listview_title_reply, which holds the
        // CommitToolbar.
        View mainView = super.LoadView(inflater, container, R.layout.listview_title_reply);
        CommitToolbar mCommitToolbar = (CommitToolbar) mainView.findViewById(R.id.CommitToolbar);
        mCommitToolbar.setVisibility(View.VISIBLE);
        mCommitToolbar.setListener(new CommitToolbar.btnOnClickListener() {
            @Override
            public void onClick(View view, String msgStr) {
                // Replies always target mKeyID, the item this list belongs to.
                doCommitAction(mKeyID, msgStr, HttpUrl.new_replyBroadCast);
            }
        });
        return mainView;
    }

    @Override
    protected void PostBack(HttpStatus bean, int requestCode) {
        // Only request 103 is handled. A failed post leaves the list unchanged.
        if (requestCode == 103) {
            if (bean.getState()){
                onLoadData(mParams, mApiUrl, true, -1L);
            }
        }
    }

    private void doCommitAction(String id, String msg, String url) {
        // Without a target id the user sees action_fail and no request is sent.
        if (StringUtil.isEmpty(id)) {
            ToastUtil.showMessage(R.string.action_fail);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("content", msg);
            params.put("id", id);
            PostData(params, url, 103);
        }
    }

    @Override
    public View BindItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per convertView and stored in its tag; later binds reuse the
        // looked-up views.
        if (convertView.getTag() == null) {
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.id_user_photo);
            holder.role = (ImageView) convertView.findViewById(R.id.cls_gp_role);
            holder.title = (TextView) convertView.findViewById(R.id.id_title);
            holder.time = (TextView) convertView.findViewById(R.id.id_time);
            holder.content = (TextView) convertView.findViewById(R.id.id_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WeiboReplyBean bean = mEntityBean;
        mImageLoader.loadImage(bean.getReplyerHeadPhoto(), holder.image, R.drawable.loading_img_people);

        // Non-teachers get INVISIBLE rather than GONE, so the badge's space stays and rows keep
        // the same alignment.
        if (bean.getReplyerUserType() == Constants.USER_TEACHER) {
            holder.role.setVisibility(View.VISIBLE);
        } else {
            holder.role.setVisibility(View.INVISIBLE);
        }
        // mUserID must be non-null here. The current user's own replies show the "me" string
        // instead of a name.
        if (mUserID.equals(bean.getReplyerId())) {
            holder.title.setText(R.string.me);
        } else {
            holder.title.setText(bean.getReplyerName());
        }
        StringUtil.getSpannable(holder.content, bean.getContent());//设置表情
        holder.time.setText(TimeUtil.converTime(bean.getCreateTime()));
        return convertView;
    }

    /**
     * Holds the row's views so BindItemView does not call findViewById on every bind.
     */
    private static class ViewHolder {
        ImageView image;
        ImageView role;
        TextView title;
        TextView time;
        TextView content;
    }

}
