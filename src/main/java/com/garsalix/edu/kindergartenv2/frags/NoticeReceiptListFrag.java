/*
 * Lists the students who have signed for a notice, with the signing time of each. The "typecode"
 * argument decides whether the title bar gets a button that opens the not-signed list for the same
 * mKeyID. LoadUI replaces the fixed title with the counts.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.dorneza.all.model.NoticeReceiptBean;
import cn.dorneza.all.model.NoticeReceiptList;

import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;

/**
 * 已签收列表
 */
public class NoticeReceiptListFrag extends ListViewBaseFragment<NoticeReceiptList,NoticeReceiptBean> {
    /**
     * Taken from the "typecode" argument; it decides whether setTitle adds the "未签收" button.
     */
    int mTypecode;
    @Override
    protected void Fragment_Load() {
        mTitle = "已签收";
        mApiUrl = HttpUrl.new_getReceiptList;
        mLayout_View_item = R.layout.notice_receiptlist_item;
        isDataRefresh = true;
        // getArguments must not be null here. A missing "typecode" key reads as 0, which adds no
        // button.
        Bundle bundle = getArguments();
        mTypecode = bundle.getInt("typecode");
    }

    @Override
    public void setTitle() {
        super.setTitle();
        if(mTitleBar!=null){
            // Only typecode 3 or higher gets the "未签收" button. It opens NoticeNotReceiptListFrag
            // with mKeyID as "_id".
            if(mTypecode>=3){
                mTitleBar.setOKBtnClickListener("未签收", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("_id", mKeyID);
                        showFragment(NoticeNotReceiptListFrag.class, bundle);
                    }
                });
            }
        }
    }

    @Override
    public void LoadUI(NoticeReceiptList listBean) {
        // Shows count over needReceiptCount, e.g. 12 and 15 give "已签收(12/15)".
        setTitle("已签收("+listBean.getCount()+"/"+listBean.getNeedReceiptCount()+")");
    }

    @Override
    public View BindItemView(final int position, View convertView, ViewGroup parent) {
        final NoticeReceiptBean bean = mEntityBean;

        mImageLoader.loadImage(bean.getStudentImgPath(),aqClient.id(R.id.n_head_img).getImageView(),R.drawable.loading_img_people);
        aqClient.id(R.id.n_username).text(bean.getStudentName());
        // Shows the create time string as the bean gives it, without TimeUtil formatting.
        aqClient.id(R.id.n_datetime).text(bean.getCreateTime());
        return convertView;
    }

}
