/*
 * Lists the students who have not signed for a notice. The not-receipt endpoint and receipt-item
 * layout are set at load, LoadUI puts the counts into the title, and each row shows a student
 * photo and name.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.view.View;
import android.view.ViewGroup;

import cn.dorneza.all.model.NoticeReceiptBean;
import cn.dorneza.all.model.NoticeReceiptList;

import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;

/**
 * 未签收列表
 */
public class NoticeNotReceiptListFrag extends ListViewBaseFragment<NoticeReceiptList,NoticeReceiptBean> {

    @Override
    protected void Fragment_Load() {
        mApiUrl = HttpUrl.new_getNotReceiptList;
        mLayout_View_item = R.layout.notice_receiptlist_item;
        isDataRefresh = true;
    }

    @Override
    public void LoadUI(NoticeReceiptList listBean) {
        // Shows count over needReceiptCount; for example, 3 and 15 give "未签收(3/15)".
        setTitle("未签收("+listBean.getCount()+"/"+listBean.getNeedReceiptCount()+")");
    }

    @Override
    public View BindItemView(final int position, View convertView, ViewGroup parent) {
        final NoticeReceiptBean bean = mEntityBean;

        mImageLoader.loadImage(bean.getStudentImgPath(),aqClient.id(R.id.n_head_img).getImageView(),R.drawable.loading_img_people);
        aqClient.id(R.id.n_username).text(bean.getStudentName());

        return convertView;
    }
}
