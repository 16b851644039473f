/*
 * Shows the school's contact card and turns its rows into actions: the phone row dials, the email
 * row sends mail and the address row opens a map. onLoadData first renders the copy cached in
 * LocalCookie, then lets the base class run the request. LoadUI renders any non-null bean and
 * writes it back to the cache. The one click listener reads phone and email from the displayed
 * text, and the map data from mEntityBean.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorneza.all.model.ContactUsBean;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.MapViewAct;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import org.holoeverywhere.LayoutInflater;

@SuppressWarnings("ALL")
public class ContactUsFrag extends HoloBaseFragment<ContactUsBean> {
    private ImageView mImgLogo;
    private TextView mSchoolName;
    private TextView mSchoolTel;
    private TextView mSchoolEmail;
    private TextView mSchoolAddr;

    @Override
    protected void Fragment_Load() {
        mTitle = getString(R.string.contact_us);
        mApiUrl = HttpUrl.new_getCompany;
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        // The contact_us layout is inflated whatever layout is passed in, and the views LoadUI
        // fills are kept in fields.
        View v = super.LoadView(inflater, container, R.layout.contact_us);

        mImgLogo = (ImageView) v.findViewById(R.id.id_kindergarten_logo);
        mSchoolName = (TextView) v.findViewById(R.id.id_kindergarten_name);
        mSchoolTel = (TextView) v.findViewById(R.id.id_kindergarten_tel);
        mSchoolEmail = (TextView) v.findViewById(R.id.id_kindergarten_email);
        mSchoolAddr = (TextView) v.findViewById(R.id.id_kindergarten_addr);

        // All three rows share one listener that dispatches on the view ID.
        v.findViewById(R.id.id_lay_tel).setOnClickListener(click);
        v.findViewById(R.id.id_lay_email).setOnClickListener(click);
        v.findViewById(R.id.id_lay_addr).setOnClickListener(click);

        return v;
    }

    @Override
    public void onLoadData() {
        // show the cached school info before the request finishes
        mEntityBean = (ContactUsBean) LocalCookie.getObject("SchoolInfo.ini", null);
        LoadUI(mEntityBean);
        // The base load runs after the cached render so that the fetched data can overwrite it.
        super.onLoadData();
    }

    @Override
    protected void LoadUI(ContactUsBean bean) {
        if (bean != null) {
            mImageLoader.loadImageNoDefault(bean.getLogoPic(), mImgLogo);
            mSchoolName.setText(bean.getCompanyName());
            mSchoolTel.setText(bean.getPhone());
            mSchoolEmail.setText(bean.getEmail());
            mSchoolAddr.setText(bean.getAddress());

            // This also re-saves the cached copy each time onLoadData renders it.
            LocalCookie.saveObject(bean, "SchoolInfo.ini");
        }
    }

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_lay_tel:
                    // Phone and email come from the displayed text, so they reflect whichever bean
                    // was rendered last.
                    String tel = mSchoolTel.getText().toString().trim();
                    AppUtil.callPhone(getActivity(), tel);
                    break;
                case R.id.id_lay_email:
                    String email = mSchoolEmail.getText().toString().trim();
                    // A false result from AppUtil.sendEmail shows the not-found toast.
                    if (!AppUtil.sendEmail(getActivity(), email)) {
                        ToastUtil.showMessage(R.string.sorry_to_not_found);
                    }
                    break;
                case R.id.id_lay_addr:
                    if (mEntityBean != null) {
                        // The map opens only when both coordinates are non-empty; otherwise
                        // tapping the address does nothing.
                        if (!StringUtil.isEmpty(mEntityBean.getXPoint()) && !StringUtil.isEmpty(mEntityBean.getYPoint())) {
                            Intent intent = new Intent(getActivity(), MapViewAct.class);
                            intent.putExtra("_map_name", mEntityBean.getAddress());  //地址描述
                            intent.putExtra("_x_point", mEntityBean.getXPoint());  //地址x坐标
                            intent.putExtra("_y_point", mEntityBean.getYPoint());  //地址y坐标
                            startActivity(intent);
                        }
                    }

                    break;
            }
        }

    };
}
