/*
 * Shows the class schedule in a WebViewFrag. mWebUrl is built from the class id, and the
 * course-type list from mApiUrl arrives in LoadUI. With more than one type, LoadUI keeps the list,
 * adds a "切换" button and loads the first type's page. Each popup menu entry reloads the page with
 * its own typeCode.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.dorneza.all.model.CourseTypeBean;
import cn.dorneza.all.model.IListEntity;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.StringUtil;

import java.util.List;

public class ScheduleFrag extends WebViewFrag<IListEntity<CourseTypeBean>> {

    @Override
    protected void Fragment_Load() {
        mTitle = getString(R.string.schedule);
        mApiUrl = HttpUrl.new_getCourseList;
        IsCanShare = false;
        // The class id is fixed when the fragment loads; switching types only adds a typeCode
        // parameter.
        mWebUrl = HttpUrl.new_getCourseDetail + "?classId=" + LocalCookie.getClassId();
    }

    @Override
    protected void LoadUI(final IListEntity<CourseTypeBean> bean) {
        // Requires a count above 1; with 0 or 1 course types there is no switch button and LoadUI
        // loads no typeCode page.
        if (bean != null && bean.getCount() > 1) {
            mCourses = bean;
            setTitle();
            // The first course type is shown by default.
            loadUrlParams("typeCode=" + bean.getList().get(0).getCourseTypeCode());
        }

    }

    /**
     * Null until LoadUI accepts a list; until then the runnable in setTitle adds no button.
     */
    private IListEntity<CourseTypeBean> mCourses;

    @Override
    public void setTitle() {
        super.setTitle();
        // Posted after WebViewFrag's own title-bar runnable, so the switch button stays once the
        // page title arrives.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCourses != null && mTitleBar != null) {
                    mTitleBar.setOKBtnClickListener("切换", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popMenu = new PopupMenu(getActivity(), v);
                            makeMenu(popMenu.getMenu(), mCourses.getList());
                            popMenu.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * The menu is cleared and rebuilt on every click, with one item per course type in list order.
     * Each item carries its code in an Intent extra "id".
     */
    private void makeMenu(Menu menu, List<CourseTypeBean> lisCourseType) {
        menu.clear();
        for (int i = 0; i < lisCourseType.size(); i++) {
            MenuItem item = menu.add(lisCourseType.get(i).getCourseTypeName());
            Intent it = new Intent();
            it.putExtra("id", lisCourseType.get(i).getCourseTypeCode());
            item.setIntent(it);
            item.setOnMenuItemClickListener(ItemClick);
        }

    }

    private final MenuItem.OnMenuItemClickListener ItemClick = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // A missing or empty code leaves the page unchanged. Returning true marks the click as
            // handled.
            String code = item.getIntent().getStringExtra("id");
            if (!StringUtil.isEmpty(code)) {
                loadUrlParams("typeCode=" + code);
            }
            return true;
        }
    };
}
