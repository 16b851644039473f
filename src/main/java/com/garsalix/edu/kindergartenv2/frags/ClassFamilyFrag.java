/*
 * Shows a class roster. The grid lists the class's students, and a ViewPager above it pages
 * through the teachers while a circle indicator follows the page. LoadView creates the pager
 * adapter and indicator, so it must run before LoadUI, which fills them. When data arrives,
 * teachers go to the pager adapter and students to the grid adapter. Tapping a student opens their
 * user center page.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorneza.all.model.ClassMemberList;
import cn.dorneza.all.model.PersonBean;

import com.garsalix.edu.kindergartenv2.GridViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.adapter.ClassFamilyTeacherAdapter;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.view.RotateCircleView;

import org.holoeverywhere.LayoutInflater;

/**
 * 类说明：班级同学录
 */
public class ClassFamilyFrag extends GridViewBaseFragment<ClassMemberList, PersonBean> {
    private ViewPager viewPager;
    private RotateCircleView rotateCircleView;
    private ClassFamilyTeacherAdapter viewpagerAdapter;

    @Override
    protected void Fragment_Load() {
        // The fixed title is used when no class name is cached.
        mTitle = StringUtil.isEmpty(LocalCookie.getClassName())?"班级同学录": LocalCookie.getClassName();
        mLayout_View_item = R.layout.cls_grid_item;
        mParams.put("classID", LocalCookie.getClassId());
        mApiUrl = HttpUrl.new_getClassMember;
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        // The cls_family layout is passed to the base class in place of the layout argument.
        View v = super.LoadView(inflater, container, R.layout.cls_family);

        //轮播老师
        viewpagerAdapter = new ClassFamilyTeacherAdapter(this, mImageLoader);
        viewPager = (ViewPager) v.findViewById(R.id.id_slide_view);
        viewPager.setAdapter(viewpagerAdapter);
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The parent is asked to stop intercepting touches so horizontal swipes reach the
                // pager rather than the scrolling container. Returning false lets the pager still
                // handle the event itself.
                viewPager.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        // 指示器
        rotateCircleView = (RotateCircleView) v.findViewById(R.id.image_circle);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
										int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator on the same index as the visible page.
                rotateCircleView.setSelcted(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return v;
    }

    @Override
    protected void LoadUI(ClassMemberList bean) {
        // The indicator is rebuilt with the count AppUtil.getGroupNum derives from the teacher
        // count and 3, then reset to the first position to match a fresh pager.
        rotateCircleView.initView(AppUtil.getGroupNum(bean.getTeacherCount(), 3));
        rotateCircleView.setSelcted(0);

        viewpagerAdapter.updateData(bean.getTeacherList());
        // bean must be non-null, since neither this method nor the lines above check it.
        mAdapter.putData(bean.getStudentList());
    }

    @Override
    public View BindItemView(int position, View convertView, ViewGroup parent) {
        if (mEntityBean != null) {
            ViewHolder holder;
            // The holder is stored in the view tag on first bind, so later binds of a recycled
            // cell skip the findViewById lookups.
            if (convertView.getTag() == null) {
                holder = new ViewHolder();
                holder.pic = (ImageView) convertView.findViewById(R.id.grid_item_bg);
                holder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PersonBean bean = mEntityBean;

            String url = bean.getSmallPhotoPath();
            mImageLoader.loadImage(url, holder.pic, R.drawable.loading_img_people);
            holder.name.setText(bean.getUserName());

            // The student's ID reaches UserCenterFrag under the _userid key of the arguments
            // bundle.
            aqClient.id(convertView).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("_userid", bean.getUserID());
                    showFragment(UserCenterFrag.class, bundle);
                }
            });
        }

        return convertView;
    }

    /**
     * Holds the photo and name views of one grid cell.
     */
    class ViewHolder {
        public ImageView pic;
        public TextView name;
    }

}
