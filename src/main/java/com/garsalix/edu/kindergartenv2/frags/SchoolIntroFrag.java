/*
 * Shows school introduction news as a list of rows with a picture and a title, taken from the
 * news-list endpoint. Fragment_Load sets up the inherited list machinery: title, request URL and
 * parameters, row layout and image loader. BindItemView fills each row and opens the item's detail
 * page in WebViewFrag when the row is tapped.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.NewsBean;

import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.http.ImageLoader;

public class SchoolIntroFrag extends ListViewBaseFragment<IListEntity<NewsBean>, NewsBean> {

    @Override
    protected void Fragment_Load() {
        mTitle = getString(R.string.introduce);
        mApiUrl = HttpUrl.new_getNewsList;
        // Filters the list request by news type; the value is sent as given.
        mParams.put("newsTypeCode", 2);
        mLayout_View_item = R.layout.school_info_item;
        mImageLoader = new ImageLoader(getActivity(), 500, 300);
    }

    @Override
    protected View BindItemView(int position, View convertView,
                                ViewGroup parent) {
        ViewHolder holder;
        // A row view without a tag is new, so its children are looked up once and cached on the
        // tag; recycled rows skip findViewById.
        if (null == convertView.getTag()) {
            holder = new ViewHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.id_iv_school_pic);
            holder.title = (TextView) convertView.findViewById(R.id.id_tv_school_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured as final so the click listener below reads the same bean after binding.
        final NewsBean bean = mEntityBean;

        String url = HttpUrl.getUrl(bean.getBigImgPath());
        mImageLoader.loadImage(url, holder.pic);

        holder.title.setText(bean.getTitle());
        // The listener is replaced on every bind, so a recycled row opens the item it now shows;
        // WebViewFrag reads the page address from the "_url" key.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                String url = HttpUrl.new_getNewsDetail
                        + "?id=" + bean.getID();
                bundle.putString("_url", url);
                showFragment(WebViewFrag.class, bundle);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        public ImageView pic;
        public TextView title;
    }

}
