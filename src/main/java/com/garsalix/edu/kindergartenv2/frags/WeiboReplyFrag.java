/*
 * Shows one microblog post as a list header, with its replies and their sub-replies as rows below
 * it, plus a bar for writing a reply. The tag on edtContent decides where the next message goes.
 * Tapping "@Ta" or a sub-reply stores a reply id there, and a null tag means the reply goes to the
 * post itself. Every write (reply, favourite, like, delete) goes through PostData with a request
 * code. PostBack then either leaves the screen or reloads the whole post and its reply list, so
 * the shown state only changes after a reload.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorneza.all.model.HttpStatus;
import cn.dorneza.all.model.WeiboBean;
import cn.dorneza.all.model.WeiboReplyBean;
import cn.dorneza.all.model.WeiboReplyList;
import cn.dorneza.all.model.WeiboReplySubBean;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.adapter.ImgGridAdapter;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.TimeUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;
import com.garsalix.edu.kindergartenv2.view.CommitToolbar;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class WeiboReplyFrag extends ListViewBaseFragment<WeiboReplyList, WeiboReplyBean> {
	

	private EditText edtContent;
	
	

	@Override
	protected void Fragment_Load() {
		mainFrmCode = WeiboListFrag.class.hashCode();
		mTitle = getString(R.string.content_details);
		mApiUrl = HttpUrl.new_getMicroBlogReplyList;
		mLayout_View_item = R.layout.weibo_list_item;
	}
	
	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
		// The layout argument is ignored; this screen always inflates the list-with-reply-bar
		// layout.
		View v = super.LoadView(inflater, container, R.layout.listview_title_reply);
		CommitToolbar commitbar = (CommitToolbar) v.findViewById(R.id.CommitToolbar);
		edtContent = (EditText) v.findViewById(R.id.id_edt_content);
		
		commitbar.setReplyShow(false);
		commitbar.setListener(new CommitToolbar.btnOnClickListener() {
				@Override
				public void onClick(View view, String message) {
				// 接下来，申请提交
					if(edtContent.getTag() != null ){
						doCommitAction(edtContent.getTag().toString(),message,HttpUrl.new_replyToReply);
					}else {
						doCommitAction(mKeyID,message,HttpUrl.new_replyTopic);
					}
					// The target is reset after every submit, even when doCommitAction rejected
					// it, so the next message goes to the post unless a reply is picked again.
					edtContent.setTag(null);
					edtContent.setText("");
					edtContent.setHint(R.string.say_something);
				}
			});
		return v;
	}

	private void doCommitAction(String id,String content,String url) {
		// An empty id sends nothing and only shows a failure toast.
		if (StringUtil.isEmpty(id)) {
			ToastUtil.showMessage(R.string.action_fail);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("id", id);
		// Uses code 104, the same as favouriting, so a successful reply triggers the full reload
		// in PostBack.
		PostData(params, url, 104);
	}
	
	/**
	 * A failed state does nothing here. Code 105 (post deleted) goes back; codes 104 and 106 to 108
	 * all fall through to the same full reload of the post and its replies.
	 */
	@Override
	protected void PostBack(HttpStatus bean, final int requestCode) {
		if (bean.getState()) {
			switch (requestCode) {
			case 105: //删除微博
				onBackPressed();
				break;
			case 104: //回复、收藏
			case 106: //删除回复
			case 107: //删除子回复
			case 108: //点击喜欢

				// Marks the reload as a refresh, then repeats the list request with the same
				// parameters and URL as the first load.
				isDataRefresh = true;
				onLoadData(mParams, mApiUrl);
				break;
			}
		}
	}
	
	private void doDeleteTopic() {
		// Reuses mParams, the list-load parameters, to identify the post rather than building its
		// own map.
		PostData(mParams, HttpUrl.new_deleteTopic, 105);
	}
	private void deleteReply(String ReplyId) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", ReplyId);
		PostData(param,HttpUrl.new_deleteReply, 106);
	}	
	private void deleteSubReply(final String subReplyId) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", subReplyId);
		PostData(param,HttpUrl.new_deleteSubReply, 107);
	}	
	private void addFavor() {
		// Favouriting and un-favouriting also reuse mParams and code 104, so each success reloads
		// the post and its reply list.
		PostData(mParams, HttpUrl.new_collectMicroBlog, 104);
	}
	private void cancelFavor() {
		PostData(mParams,HttpUrl.new_cancleCollect, 104);
	}
	private void clickLike(WeiboBean bean){
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", bean.getID());
		// Toggles based on the bean's last loaded state: if already praised it cancels the like,
		// otherwise it likes. Both paths use code 108.
		if(bean.getIsPraised()){
			PostData(param,HttpUrl.new_cancelLike, 108);
		}else{
			PostData(param,HttpUrl.new_likeMicroBlog, 108);
		}
	}
	
	
	/**
	 * Replaced on each successful load; the header click handlers read it to decide between
	 * favour/unfavour and to open the creator's page.
	 */
	private WeiboBean mTopicBean;
	/**
	 * Scratch value overwritten by both header and row binding; only the ownership check that
	 * follows each assignment uses it.
	 */
	private String resStuID;

	@Override
	public void addHeadViewBeforSetAdapter(PullToRefreshListView listView,View mainView) {
		// The header view is built once and then rebound on every load; the null check keeps
		// repeat calls from adding a second header.
		if (vTopic == null) {
			vTopic = getLayoutInflater().inflate(R.layout.weibo_list_item);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) vTopic.findViewById(R.id.cls_gp_title);
			holder.logo = (ImageView) vTopic.findViewById(R.id.cls_gp_logo);
			holder.content = (TextView) vTopic
					.findViewById(R.id.cls_gp_detail);
			holder.time = (TextView) vTopic.findViewById(R.id.cls_gp_time);
			holder.favor = (ImageView) vTopic.findViewById(R.id.cls_gp_favor);// 收藏
			holder.follow = (TextView) vTopic
					.findViewById(R.id.cls_gp_follow);// 关注
			holder.replyNum = (TextView) vTopic
					.findViewById(R.id.cls_gp_reply_num);// 回复
			holder.del = (TextView) vTopic.findViewById(R.id.cls_gp_delete);// 删除
			holder.role = (ImageView) vTopic.findViewById(R.id.cls_gp_role);
			holder.gvImageList = (GridView) vTopic.findViewById(R.id.gvImageList);
			holder.className = (TextView) vTopic
					.findViewById(R.id.cls_gp_className);
			holder.like = (TextView) vTopic.findViewById(R.id.cls_gp_like);//赞
			// Only the header shows the like control; row binding never touches it.
			holder.like.setVisibility(View.VISIBLE);
			vTopic.setTag(holder);
			// On older Android versions a ListView needs its headers added before setAdapter,
			// which is why this happens here.
			mListView.getRefreshableView().addHeaderView(vTopic);
		}
	}

	@Override
	public void onHttpSuccess(WeiboReplyList entity) {
		// A null entity only shows a network error toast; the header and rows keep their previous
		// content.
		if (entity != null) {
			mTopicBean = entity.getMicroBlog();
			ViewHolder holder = (ViewHolder) vTopic.getTag();
			String name;
			boolean isMineTopic = false;
			resStuID = mTopicBean.getCreatorId();
			if (!StringUtil.isEmpty(resStuID)) {
				// Ownership of the post is compared case-insensitively, whereas row ownership uses
				// a case-sensitive equals.
				isMineTopic = resStuID.equalsIgnoreCase(mUserID); //自己微博
			}
			if (isMineTopic) {
				name = StringUtil.getString(R.string.me);
				holder.del.setVisibility(View.VISIBLE);
				holder.del.setOnClickListener(topicBeanListener);
			} else {
				name = mTopicBean.getCreatorName();
				holder.del.setVisibility(View.INVISIBLE);
			}
			holder.className.setText(mTopicBean.getClassName());
			// The header view is reused across reloads, so the image grid is cleared before it is
			// filled again, but only when the post has images.
			holder.gvImageList.setVisibility(View.GONE);
			holder.gvImageList.setAdapter(null);
			if(mTopicBean.getSmallImgPath() != null && mTopicBean.getSmallImgPath().size() >0){
				holder.gvImageList.setVisibility(View.VISIBLE);
				ImgGridAdapter adapter = new ImgGridAdapter(getActivity(),mTopicBean.getSmallImgPath(),R.layout.three_img_grid_item);
				holder.gvImageList.setAdapter(adapter);
			}
			holder.time.setText(TimeUtil.converTime(mTopicBean.getCreateTime()));
			StringUtil.getSpannable(holder.content, mTopicBean.getContent());
			holder.favor.setVisibility(View.VISIBLE);
			if (mTopicBean.getCreatorUserType() == Constants.USER_TEACHER) {
				holder.role.setVisibility(View.VISIBLE);
			} else {
				holder.role.setVisibility(View.INVISIBLE);
			}
			holder.name.setText(name);
			if (!mTopicBean.getIsCollect()) {
				holder.favor.setBackgroundResource(R.drawable.cls_gp_favor);
			} else {
				holder.favor.setBackgroundResource(R.drawable.cls_gp_favored);
			}
			holder.favor.setOnClickListener(topicBeanListener);
			//喜欢
			if (mTopicBean.getMicroBlogPraiseCount() > 0){
				holder.like.setText(String.valueOf(mTopicBean.getMicroBlogPraiseCount()));
			}else{
				holder.like.setText("赞");
			}
			if(mTopicBean.getIsPraised()){
				holder.like.setBackgroundResource(R.drawable.liked);
			}else{
				holder.like.setBackgroundResource(R.drawable.like);
			}
			holder.like.setOnClickListener(topicBeanListener); 
			//回复
			holder.replyNum.setVisibility(View.VISIBLE);
			// The same count is also passed to the adapter as the total for paging.
			holder.replyNum.setText(entity.getCount() + " 评");
			//头像
			String logoUrl = mTopicBean.getCreatorHeadPhoto();
			mImageLoader.loadImage(logoUrl,holder.logo,R.drawable.loading_img_people);
			holder.logo.setOnClickListener(topicBeanListener);
			
			vTopic.setBackgroundResource(R.drawable.reply_head_bg);
			vTopic.setOnClickListener(topicBeanListener);
			
			holder.content.setOnClickListener(topicBeanListener);
			// The content text is stored as the view's tag for the shared long-click copy handler.
			aqClient.id(holder.content).tag(mTopicBean.getContent());
			aqClient.id(holder.content).longClicked(onCopyClickLisener);
			
			// The replies are handed to the adapter here, together with the current page index and
			// total count; the base class is then called with null instead of the entity.
			mAdapter.putData(entity.getList(), mPageIndex , entity.getCount());
			
			
			super.onHttpSuccess(null);

		} else {
			ToastUtil.showMessage(R.string.network_error);
		}
	}
	
	private View vTopic = null;
	/**
	 * Shared by several header views and dispatched by view id. Any other id, such as the header
	 * background or the content text, falls to the default case and clears the reply target so the
	 * next message goes to the post.
	 */
	private View.OnClickListener topicBeanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cls_gp_logo:
				jumpForNormal(mTopicBean.getCreatorId());
				break;
			case R.id.cls_gp_delete:
				// The post is deleted only after the confirm dialog's button is pressed; success
				// (code 105) then leaves the screen.
				Confirm(R.string.delete_this_tip, new ToastUtil.OnDailogClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDeleteTopic();
					}
				});
				break;
			case R.id.cls_gp_favor:
				if (!mTopicBean.getIsCollect()) {
					addFavor();
				} else {
					cancelFavor();
				}
				break;
			case R.id.cls_gp_like:
				clickLike(mTopicBean);
				break;
			default:
				edtContent.setTag(null);
				edtContent.setHint(R.string.say_something);
				break;
			}
		}
	};
	

	private void jumpForNormal(String uid) {
		Bundle bundle = new Bundle();
		bundle.putString("_userid", uid);
		showFragment(UserCenterFrag.class, bundle);
	}
	/**
	 * Used for both the header and the rows. The header fills like but not subReply_panl, and rows
	 * do the reverse, so each leaves one field null.
	 */
	private static class ViewHolder {
		TextView name;
		ImageView logo;
		TextView content;
		TextView time;
		ImageView favor;
		TextView follow;
		TextView replyNum;
		TextView del;
		ImageView role;
		TextView className;
		TextView like;
		GridView gvImageList;
		
		LinearLayout subReply_panl;
	}
	
	
	@Override
	public View BindItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null tag means this row view is being bound for the first time; the holder is cached
		// on the tag so later binds skip the findViewById calls.
		if (convertView.getTag() == null) {
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.cls_gp_title);
			holder.logo = (ImageView) convertView.findViewById(R.id.cls_gp_logo);
			holder.content = (TextView) convertView.findViewById(R.id.cls_gp_detail);
			holder.time = (TextView) convertView.findViewById(R.id.cls_gp_time);
			holder.favor = (ImageView) convertView.findViewById(R.id.cls_gp_favor);// 收藏
			holder.follow = (TextView) convertView.findViewById(R.id.cls_gp_follow);// 关注
			holder.replyNum = (TextView) convertView.findViewById(R.id.cls_gp_reply_num);// 回复
			holder.del = (TextView) convertView.findViewById(R.id.cls_gp_delete);// 删除
			holder.role = (ImageView) convertView.findViewById(R.id.cls_gp_role);
			holder.gvImageList = (GridView) convertView.findViewById(R.id.gvImageList);
			holder.className = (TextView) convertView.findViewById(R.id.cls_gp_className);
			holder.subReply_panl = (LinearLayout) convertView.findViewById(R.id.subReply_panl);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row views are recycled, so every optional part is reset here: the click handler, the
		// hidden controls, the image grid and the sub-reply panel, whose old TextViews would
		// otherwise pile up.
		convertView.setOnClickListener(null);
		convertView.setClickable(false);

		holder.del.setVisibility(View.INVISIBLE);
		holder.favor.setVisibility(View.INVISIBLE);
		holder.replyNum.setVisibility(View.INVISIBLE);
		holder.follow.setVisibility(View.INVISIBLE);
		holder.gvImageList.setVisibility(View.GONE);
		holder.gvImageList.setAdapter(null);
		holder.subReply_panl.setVisibility(View.GONE);
		holder.subReply_panl.removeAllViews();

		// position is not used; the row's data is read from the mEntityBean field.
		final WeiboReplyBean bean = mEntityBean;
		if (bean != null) {
			boolean isMineTopic = false;
			
			resStuID = bean.getReplyerId();
			if (!StringUtil.isEmpty(resStuID)) {
				isMineTopic = resStuID.equals(mUserID);
			}
			String name = bean.getReplyerName();
			holder.className.setText(bean.getClassName());
			if (bean.getReplyerUserType() == Constants.USER_TEACHER) {
				holder.role.setVisibility(View.VISIBLE);
			} else {
				holder.role.setVisibility(View.INVISIBLE);
			}
			
			holder.follow.setVisibility(View.VISIBLE);
			if (isMineTopic) {
				name = getString(R.string.me);
				holder.follow.setText(R.string.text_delete);
				// The tag records the button's mode: "1" for your own reply (delete) and "2" for
				// someone else's (mention). The click handler reads it back.
				holder.follow.setTag("1");
			} else {
				holder.follow.setText("@Ta");
				holder.follow.setTag("2");

			}
			holder.name.setText(name);
			
			
			holder.follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String strTag = view.getTag().toString();
					if (strTag.equals("1")) {
						Confirm(R.string.delete_this_tip,new ToastUtil.OnDailogClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										deleteReply(bean.getReplyId());
									}
								});
					}else if (strTag.equals("2")) {
						// Storing the reply id makes the next submit go to the reply-to-reply URL
						// with this id. The hint shows the target, e.g. "@Li:".
						edtContent.setTag(bean.getReplyId());
						StringBuilder atSb = new StringBuilder();
						atSb.append("@").append(bean.getReplyerName()).append(":");
						edtContent.setHint(atSb.toString());
					}

				}
			});
			holder.time.setText(TimeUtil.converTime(bean.getCreateTime()));
			StringUtil.getSpannable(holder.content, bean.getContent());
			aqClient.id(holder.content).tag(bean.getContent());
			aqClient.id(holder.content).longClicked(onCopyClickLisener);
			
			if(bean.getReplys() != null && bean.getReplys().size() > 0){
				holder.subReply_panl.setVisibility(View.VISIBLE);
				for(final WeiboReplySubBean subBean : bean.getReplys()){
					if(subBean != null ){
						// Each sub-reply is shown as "name:content", passed through the same
						// spannable formatting as the main content.
						String subReplyText = subBean.getReplyerName() + ":" + subBean.getContent();
						
						TextView txtView = (TextView) View.inflate(getActivity(), R.layout.weibo_subreply_text, null);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						StringUtil.getSpannable(txtView, subReplyText);
						
						holder.subReply_panl.addView(txtView,params);
						
						// Only sub-replies whose author id equals the current user's get the
						// long-press delete.
						if(subBean.getReplyerId().equals(mUserID)){
							final String subReplyId = subBean.getId();
							txtView.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									Confirm(R.string.delete_this_tip,new ToastUtil.OnDailogClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											deleteSubReply(subReplyId);
										}
									});
									// Returning true consumes the long press, so the click handler
									// below does not also fire.
									return true;
								}
							});
						}
						txtView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping any sub-reply targets its parent reply's id, not the
								// sub-reply's own id, while the hint names the sub-reply author.
								// For example, tapping Wang's line under Li's reply sends to Li's
								// reply id with the hint "@Wang:".
								edtContent.setTag(bean.getReplyId());
								StringBuilder atSb = new StringBuilder();
								atSb.append("@").append(subBean.getReplyerName()).append(":");
								edtContent.setHint(atSb.toString());
							}
						});
					}
				}
			}

			// Rows never use the delete text view; deleting a reply goes through the follow button
			// instead.
			holder.del.setVisibility(View.GONE);
			// Rows have a transparent background, while the header uses reply_head_bg.
			convertView.setBackgroundResource(android.R.color.transparent);
			
			String logoUrl = bean.getReplyerHeadPhoto();
			mImageLoader.loadImage(logoUrl,holder.logo,R.drawable.loading_img_people);
			holder.logo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpForNormal(bean.getReplyerId());
				}
			});
			
		}
		return convertView;
	}

}
