/*
 * Lists contacts with a text filter and an alphabet jump bar. By default it loads the current
 * class's teachers and parents and adds a header row that opens the class roster. With a teacher
 * argument it loads the school's teachers instead, and tapping a row dials that person's login
 * name. LoadUI keeps an unfiltered copy in m_persons. A non-blank query puts a filtered subset
 * into the adapter, and a blank query restores the copy. The alphabet bar scrolls to the first
 * adapter entry whose name starts with the touched letter.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorneza.all.model.IListEntity;
import cn.dorneza.all.model.PersonBean;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalix.edu.kindergartenv2.ListViewBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.PinyinUtils;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.view.AlphabetScrollBar;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;

@SuppressWarnings("ALL")
public class ContactsFrag extends ListViewBaseFragment<IListEntity<PersonBean>, PersonBean> {
    private AlphabetScrollBar m_asb;
    private TextView m_letterNotice;
    private EditText m_FilterEditText;
    ArrayList<PersonBean> m_persons;

    private boolean isTeacherTxl;

    @Override
    protected void Fragment_Load() {
        mTitle = getString(R.string.contact_man);

        mLayout_View_item = R.layout.item_news;
        mParams.put("classID", LocalCookie.getClassId());
        mApiUrl = HttpUrl.new_getClassTeacherAndParent;

        // Class mode is the default. Only the presence of the teacher key matters, not its value.
        isTeacherTxl = false;

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("teacher")) {
            isTeacherTxl = true;
            mTitle = getString(R.string.contact_teacher);
            mApiUrl = HttpUrl.new_getCompanyTeacher;
        }
    }

    @Override
    public void addHeadViewBeforSetAdapter(PullToRefreshListView listView, View mainView) {
        // The roster header exists only in class mode, which is why the alphabet jump offset
        // differs by mode.
        if (!isTeacherTxl) {
            View vhead = getLayoutInflater().inflate(R.layout.notice_receiptlist_item, null);
            // aqClient is pointed at the header view so the click and text calls below apply to
            // it.
            aqClient.recycle(vhead);

            aqClient.clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWaitingFragment(ClassFamilyFrag.class);
                }
            });

            aqClient.id(R.id.n_head_img).image(R.drawable.c_class_contact);
            aqClient.id(R.id.n_username).text("班级同学录");

            // The header is added before the adapter is set, the order older ListView versions
            // require for header views.
            mListView.getRefreshableView().addHeaderView(vhead);
        }
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        View v = super.LoadView(inflater, container, R.layout.contactsfrag);

        m_asb = (AlphabetScrollBar) v.findViewById(R.id.alphabetscrollbar);
        m_asb.setOnTouchBarListener(new ScrollBarListener());
        m_letterNotice = (TextView) v.findViewById(R.id.pb_letter_notice);
        m_asb.setTextView(m_letterNotice);

        m_FilterEditText = (EditText) v.findViewById(R.id.pb_search_edit);
        m_FilterEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
										int count) {
                // A non-blank query filters the list and hides the alphabet bar. A blank one
                // restores the full list, if one has loaded, and shows the bar again.
                if (!"".equals(s.toString().trim())) {
                    FilterSearch(s.toString().trim());
                    m_asb.setVisibility(View.GONE);
                } else {
                    if (m_persons != null) {
                        mAdapter.putData(m_persons);
                    }
                    m_asb.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
											int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return v;
    }

    @Override
    public View BindItemView(int position, View convertView, ViewGroup parent) {
        if (mEntityBean != null) {
            final PersonBean bean = mEntityBean;

            aqClient.id(R.id.id_title).text(bean.getUserName());
            aqClient.id(R.id.id_content).text(bean.getLoginName());

            String url = bean.getSmallPhotoPath();
            // An empty photo path shows the default picture instead of requesting an empty URL.
            if (StringUtil.isEmpty(url)) {
                aqClient.id(R.id.id_user_photo).image(R.drawable.loading_img_people);
            } else {
                mImageLoader.loadImage(url, aqClient.id(R.id.id_user_photo).getImageView());
            }

            aqClient.id(R.id.id_user_photo).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("_userid", bean.getUserID());
                    showFragment(UserCenterFrag.class, bundle);
                }
            });

            // The role label is set both ways so a recycled row never keeps the previous person's
            // state.
            if (bean.getUserType() == Constants.USER_TEACHER) {
                aqClient.id(R.id.cls_gp_role).visible();
            } else {
                aqClient.id(R.id.cls_gp_role).gone();
            }

            aqClient.id(convertView).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // mUserID must be non-null in class mode. Tapping your own row opens your user
                    // center page rather than a chat with yourself.
                    if (isTeacherTxl) {
                        AppUtil.callPhone(getActivity(), bean.getLoginName());
                    } else {
                        if (mUserID.equals(bean.getUserID())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("_userid", bean.getUserID());
                            showFragment(UserCenterFrag.class, bundle);
                        } else {
                            showChatPanlFrag(bean, false, null);
                        }
                    }
                }
            });

        }

        return convertView;
    }

    private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {

        @Override
        public void onTouch(String letter) {
            int idx = indexOfLetter(letter);
            // Example: a match at adapter index 3 selects list position 5 in class mode and 4 in
            // teacher mode. A result of -1 leaves the list where it is.
            if (idx != -1) {
                // The list's own header, plus the class-family row in class mode.
                mListView.getRefreshableView().setSelection(idx + (isTeacherTxl ? 1 : 2));
            }
        }
    }

    /**
     * This is a linear scan in adapter order. It returns the first matching
     * index, or -1 when nothing matches or the list is empty. Entries with an empty name are
     * skipped.
     */
    private int indexOfLetter(String letter) {
        int idx = -1;
        if (mAdapter != null) {
            List<PersonBean> persons = mAdapter.getList();
            if (persons != null && persons.size() > 0) {
                for (int i = 0; i < persons.size(); i++) {
                    String name = persons.get(i).getUserName();
                    if (StringUtil.isEmpty(name)) continue;
                    // The # letter matches the first name whose first character is a Latin letter
                    // or falls in U+4E00 to U+9FA5. Any other letter is compared, ignoring case,
                    // with the first character of the name's PinyinUtils first spell.
                    if (letter.equals("#")) {
                        if (name.substring(0, 1).matches("^[a-zA-Z\\u4E00-\\u9FA5]+")) {
                            return i;
                        }
                    } else {
                        String firstSpell = PinyinUtils.getFirstSpell(name);
                        if (!StringUtil.isEmpty(firstSpell) && firstSpell.length() > 0 && firstSpell.substring(0, 1).equalsIgnoreCase(letter)) {
                            return i;
                        }
                    }

                }
            }
        }
        return idx;
    }

    @Override
    protected void LoadUI(IListEntity<PersonBean> lst) {
        // A fresh list replaces the previous copy on each load. lst must be non-null, or addAll
        // throws.
        if (m_persons != null) {
            m_persons.clear();
            m_persons = null;
        }

        m_persons = new ArrayList<PersonBean>();
        // The copy lets filtering replace the adapter's data without losing the full list.
        m_persons.addAll(lst.getList());
    }

    public void FilterSearch(String keyword) {
        List<PersonBean> persons = m_persons;
        ArrayList<PersonBean> sFilter = new ArrayList<PersonBean>();

        if (persons != null && persons.size() > 0) {
            for (int i = 0; i < persons.size(); i++) {
                PersonBean p = persons.get(i);

                String name = p.getUserName();
                String phone = p.getLoginName();
                // People with an empty name or login name never appear in search results, even if
                // the other field matches.
                if (StringUtil.isEmpty(name) || StringUtil.isEmpty(phone)) {
                    continue;
                }
                // Matching is a case-sensitive substring test on the name, then on the login name,
                // and each person is added at most once. Example: keyword 138 keeps everyone whose
                // login name contains 138.
                if ((name.indexOf(keyword)) > -1) {
                    sFilter.add(p);
                } else if (phone.indexOf(keyword) > -1) {
                    sFilter.add(p);
                }
            }
        }
        // Before the first load m_persons is null, so the adapter receives an empty list.
        mAdapter.putData(sFilter);
    }
}
