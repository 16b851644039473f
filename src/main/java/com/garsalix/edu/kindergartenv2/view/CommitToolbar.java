/*
 * Builds a comment-entry bar from the commit_bar layout, with a text field, reply and send
 * buttons, and an emoji panel made of a ViewPager of grid pages plus a dot indicator. A text
 * watcher switches the buttons: typed text shows send, and an empty field shows reply if the
 * isReplyShow flag is set. Every button click first hides the soft keyboard. Send passes the
 * trimmed text to the btnOnClickListener only when the network is connected, then clears the
 * field; reply passes an empty string. The emoji pages are built on the first face click, and each
 * emoji is inserted as a six-character code carrying an ImageSpan, which the panel's delete cell
 * removes as a unit.
 */
package com.garsalix.edu.kindergartenv2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.NetUtils;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 评论输入工具栏
 *
 */
public class CommitToolbar extends LinearLayout implements View.OnClickListener {
    private View mBtnFace;
    private View mBtnSend;
    private View mBtnReply;
    private EditText mEditContext;
    private LinearLayout mBQingbar;
    /**
     * Panel container holding the emoji pager and indicator; the face button toggles it and a send
     * click hides it.
     */
    private ViewPager mViewPager;
    private RotateCircleView mCircle;

    /**
     * May stay null; reply and send clicks then notify nobody, and a send still clears the field.
     */
    private btnOnClickListener myListener;// 监听发送按钮

    public btnOnClickListener getListener() {
        return myListener;
    }

    public void setListener(btnOnClickListener listener) {
        this.myListener = listener;
    }

    public CommitToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates immediately, so every findViewById in this class works once construction ends.
        initViewLayout(context);
    }

    private int replyCount = 0;

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * Stores the count and, when the counter view exists, also raises the reply flag and shows the
     * reply button; counts above 999 display as "999+", so 1000 shows "999+" and 42 shows "42".
     */
    public void setReplyCount(int _replyCount) {
        replyCount = _replyCount;

        View v = findViewById(R.id.commit_txt_reply);
        if (v != null) {
            if (!isReplyShow) setReplyShow(true);

            String str = String.valueOf(replyCount);
            if (replyCount > 999) str = "999+";

            ((TextView) v).setText(str);
        }
    }

    /**
     * Read by the text watcher to decide whether the reply button comes back when the field
     * empties.
     */
    private boolean isReplyShow;

    /**
     * Changes visibility at once, whatever the field currently holds.
     */
    public void setReplyShow(boolean isShow) {
        isReplyShow = isShow;

        View v = findViewById(R.id.commit_btn_reply);
        if (v != null) {
            if (isShow)
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }

    private void initViewLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.commit_bar, this, true);
        mBtnFace = findViewById(R.id.id_btn_face);
        mBtnReply = findViewById(R.id.commit_btn_reply);
        mBtnSend = findViewById(R.id.commit_btn_send);

        // Both start hidden; the text watcher or setReplyShow reveals one of them.
        mBtnReply.setVisibility(View.GONE);
        mBtnSend.setVisibility(View.GONE);

        mEditContext = (EditText) findViewById(R.id.id_edt_content);
        mEditContext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Tests the whole field rather than the change count, so the setText("") after
                // sending also swaps send back to reply.
                if (mEditContext.getText().length() > 0) {
                    if (isReplyShow) mBtnReply.setVisibility(View.GONE);
                    mBtnSend.setVisibility(View.VISIBLE);

                } else {
                    if (isReplyShow) mBtnReply.setVisibility(View.VISIBLE);
                    mBtnSend.setVisibility(View.GONE);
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

        mBtnFace.setOnClickListener(this);
        mBtnReply.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);

        mBQingbar = (LinearLayout) findViewById(R.id.id_biaoqing_bar);
        mViewPager = (ViewPager) findViewById(R.id.id_face_viewpager);

        mCircle = (RotateCircleView) findViewById(R.id.image_circle);
    }

    @Override
    public void onClick(View v) {
        AppUtil.hideSoftInput(getContext()); // 收起键盘

        switch (v.getId()) {
            case R.id.id_btn_face: // 选择表情按钮
                showBiaoQingDialog();
                break;
            case R.id.commit_btn_reply: // 直接回复按钮
                if (getListener() != null) {
                    // Reply always reports an empty content, so a listener can tell it from a send
                    // by the view's id.
                    getListener().onClick(v, "");
                }

                break;
            case R.id.commit_btn_send: // 发送按钮
                mBQingbar.setVisibility(View.GONE);

                // Trimming means input made only of whitespace sends nothing and stays in the
                // field.
                String msgStr = mEditContext.getText().toString().trim();
                if (!StringUtil.isEmpty(msgStr)) {
                    if (!NetUtils.isConnected(getContext())) // 网络未连接时，不能发送信息
                    {
                        // Breaking here keeps the typed text, so the user can retry once
                        // connected.
                        ToastUtil.showMessage(R.string.network_error);
                        break;
                    }

                    if (getListener() != null) {
                        getListener().onClick(v, msgStr);
                    }

                    // Clearing fires the text watcher, which hides send again.
                    mEditContext.setText("");
                }

                break;


        }
    }

    /**
     * Stays null until the first face click, and serves as the flag that the pages were already
     * built.
     */
    private MyViewPagerAdapter mAdapter;

    // 获取表情view
    private List<View> getFaceViews() {
        // Makes five GridView pages of 21 cells in seven columns (three rows); pages 0 to 3 take
        // fixed 21-item slices and page 4 takes everything from index 84 on. The id array must
        // therefore hold at least 84 entries, or subList throws.
        List<View> views = new ArrayList<View>();

        int pageCount = 5;
        // Sizes the indicator to the page count and highlights the first dot.
        mCircle.initView(pageCount);
        mCircle.setSelcted(0);

        int[] imageIds = ChatToolBar.imageIds;

        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < imageIds.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            // The "image" key is bound to the R.id.image view in each cell through the adapter's
            // from/to arrays.
            listItem.put("image", imageIds[i]);
            listItems.add(listItem);
        }

        for (int i = 0; i < pageCount; i++) {
            GridView view = new GridView(getContext());

            SimpleAdapter simpleAdapter = null;
            if (i == 4) {
                simpleAdapter = new SimpleAdapter(getContext(), listItems.subList(i * 21, listItems.size()),
                        R.layout.face_dialog_gridview_item, new String[]{"image"},
                        new int[]{R.id.image});

            } else {
                simpleAdapter = new SimpleAdapter(getContext(), listItems.subList(i * 21, (i + 1) * 21),
                        R.layout.face_dialog_gridview_item, new String[]{"image"},
                        new int[]{R.id.image});

            }
            view.setAdapter(simpleAdapter);

            view.setNumColumns(7);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // Page index copied to a final local so the anonymous listener can use it.
            final int p = i;
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Cell 20, the last cell of each 21-cell page, acts as a delete key whatever
                    // image it shows.
                    if (position == 20) {// "删除键"功能
                        String text = mEditContext.getText().toString();
                        // Matches "fx_0" plus two digits, which is six characters, the length of
                        // the codes inserted below.
                        String zhengze = "fx_0[0-9]{2}";
                        int index = mEditContext.getSelectionStart();
                        // Six characters must exist before the cursor for the substring; for text
                        // "hi fx_012" with the cursor at 9, the substring (3, 9) is "fx_012", it
                        // matches, and all six characters go at once.
                        if (index > 5) {
                            // 检查光标前的6个字符是否为表情
                            String str = text.substring(index - 6, index);

                            SpannableString spannableString = new SpannableString(
                                    str);
                            Pattern patten = Pattern.compile(zhengze,
                                    Pattern.CASE_INSENSITIVE);
                            Matcher matcher = patten.matcher(spannableString);
                            if (matcher.find()) {

                                mEditContext.getText().delete(index - 6, index);
                                return;
                            }
                        }

                        // Otherwise a single character is removed; a cursor at 0 deletes nothing.
                        if (index > 0) {
                            mEditContext.getText().delete(index - 1, index);
                        }
                    } else {
                        // Turns the page-local cell into a global index; on page 2, cell 5 gives 5
                        // + 2 * 21 = 47.
                        int po = position + p * 21;

                        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                                imageIds[po % imageIds.length]);

                        ImageSpan imageSpan = new ImageSpan(getContext(), bitmap);

                        // Builds the code text: 47 gives "fx_047" and 7 gives "fx_007", six
                        // characters for any index below 100.
                        String str = "fx_0" + po;
                        if (po < 10) {
                            str = "fx_00" + po;
                        }

                        SpannableString spannableString = new SpannableString(str);

                        // The span draws the bitmap over the code, but the field's text still
                        // holds the code, so the sent message carries "fx_0NN" strings.
                        spannableString.setSpan(imageSpan, 0, 6,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Appends at the end of the text, not at the cursor that the delete cell
                        // uses.
                        mEditContext.append(spannableString);
                    }

                }
            });

            views.add(view);
        }

        return views;
    }

    private void showBiaoQingDialog() {
        if (mAdapter == null) {
            mAdapter = new MyViewPagerAdapter(getFaceViews());
            // Built once; later face clicks only toggle the panel.
            mViewPager.setAdapter(mAdapter);

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Keeps the highlighted dot in step with the visible page.
                    mCircle.setSelcted(position);

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        // The face button toggles the panel between shown and gone.
        if (mBQingbar.getVisibility() == View.VISIBLE) {
            mBQingbar.setVisibility(View.GONE);

        } else {
            mBQingbar.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 显示表情的适配器
     *
     */
    class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Prebuilt page views; the pager adds and removes them but never recreates them.
         */
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as the key.
            return view == object;
        }
    }

    /**
     * 按钮点击监听器
     *
     */
    public interface btnOnClickListener {
        /**
         * Content is the trimmed text for send and an empty string for reply.
         */
        void onClick(View v, String content);
    }
}
