/*
 * Lists the user's feedback messages and lets them send new ones from a toolbar under the list.
 * LoadView swaps in a layout that holds a CommitToolbar. Submitting posts the text with request
 * code 103, and PostBack reloads the list when that post reports success. Each row takes its
 * avatar, name and teacher badge from the current user, and its text, time and optional admin
 * reply from the bean.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorneza.all.model.FeedBackBean;
import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.IListEntity;

import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.view.CommitToolbar;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class FeedbackListFrag extends ListViewBaseFragment<IListEntity<FeedBackBean>,FeedBackBean>{
	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.feedback_list);
		mApiUrl = HttpUrl.new_getFeedBackList;
		mLayout_View_item = R.layout.item_news;
	}
	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
		// The layout argument is ignored, and listview_title_reply is always inflated because it
		// contains the CommitToolbar.
		View convertView = super.LoadView(inflater,container, R.layout.listview_title_reply);
		CommitToolbar commitbar =  (CommitToolbar)convertView.findViewById(R.id.CommitToolbar);
		commitbar.setVisibility(View.VISIBLE);
		commitbar.setListener(new CommitToolbar.btnOnClickListener() {

			@Override
			public void onClick(View v, String msgStr) {
				 doCommitAction(msgStr,HttpUrl.new_createFeedBack);
			}
		});
		return convertView;
	}
	@Override
	protected void PostBack(HttpStatus bean, int requestCode) {
		// Only the feedback post uses code 103. When it succeeds, the list is loaded again with
		// the same parameters and URL, so the new entry appears.
		if (requestCode == 103) {
			if (bean.getState()) // 保存成功
			{
				onLoadData(mParams, mApiUrl, true, -1L);
			}
		}
	}
	/**
	 * The text is sent as the single "content" field.
	 */
	private void doCommitAction(String content,String url) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		PostData(params, url, 103);
	}
	private static class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
		TextView replyContent;
		ImageView image,role;
	}
	
	@Override
	public View 
	BindItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView.getTag() == null) {
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.id_user_photo);
			holder.role = (ImageView) convertView
					.findViewById(R.id.cls_gp_role);
			holder.title = (TextView) convertView.findViewById(R.id.id_title);
			holder.time = (TextView) convertView.findViewById(R.id.id_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.id_content);
			holder.replyContent = (TextView)convertView.findViewById(R.id.id_replyContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FeedBackBean bean = mEntityBean;
		// The avatar, badge and name come from getCurrentUser() rather than the bean, so every row
		// shows the logged-in user.
		mImageLoader.loadImage(getCurrentUser().getSmallPhotoPath(), holder.image,R.drawable.loading_img_people);
		if(getCurrentUser().getUserType() == Constants.USER_TEACHER){
			holder.role.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the badge's space, so names line up whether or not the badge shows.
			holder.role.setVisibility(View.INVISIBLE);
		}
		holder.title.setText(getCurrentUser().getUserName());
		StringUtil.getSpannable(holder.content,bean.getContent());
		holder.time.setText(bean.getCreateTime());
		// Recycled rows may carry an earlier row's visibility, so both branches set it. The reply
		// is shown with its prefix label when it is not empty and hidden completely when it is.
		if(!StringUtil.isEmpty(bean.getReplyContent())){
			holder.replyContent.setVisibility(View.VISIBLE);
			holder.replyContent.setText("管理员回复 :"+bean.getReplyContent());
		}
		else
			holder.replyContent.setVisibility(View.GONE);
		return convertView;
	}
}
