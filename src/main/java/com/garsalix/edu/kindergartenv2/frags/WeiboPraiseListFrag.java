/*
 * Lists the users who liked one microblog post, loaded from new_getBlogLikeList through the list
 * base class; WeiboListFrag opens it with the post id under _id. BindItemView fills each row with
 * the liker's avatar, teacher badge, name and time, using the notice receipt row layout.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.WeiboBean;

import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;

public class WeiboPraiseListFrag extends ListViewBaseFragment<IListEntity<WeiboBean>, WeiboBean> {
    @Override
    protected void Fragment_Load() {
        mTitle = "点赞列表";
        mApiUrl = HttpUrl.new_getBlogLikeList;
        mLayout_View_item = R.layout.notice_receiptlist_item;
    }

    /**
     * Holds the row's child views on its tag so that recycled rows reuse them.
     */
    private static class ViewHolder {
        ImageView image;
        TextView title;
        TextView time;
        ImageView role;
    }

    @Override
    public View BindItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null tag means a new row whose views must be looked up once.
        if (convertView.getTag() == null) {
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.n_head_img);
            holder.role = (ImageView) convertView.findViewById(R.id.user_role);
            holder.title = (TextView) convertView.findViewById(R.id.n_username);
            holder.time = (TextView) convertView.findViewById(R.id.n_datetime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row's item comes from mEntityBean rather than from position.
        WeiboBean bean = mEntityBean;
        mImageLoader.loadImage(bean.getCreatorHeadPhoto(), holder.image,
                R.drawable.loading_img_people);
        // INVISIBLE keeps the badge's space for non-teachers, so the row layout does not shift.
        if (bean.getCreatorUserType() == Constants.USER_TEACHER) {
            holder.role.setVisibility(View.VISIBLE);
        } else {
            holder.role.setVisibility(View.INVISIBLE);
        }
        holder.title.setText(bean.getCreatorName());
        holder.time.setText(TimeUtil.converTime(bean.getCreateTime()));
        return convertView;
    }

}
