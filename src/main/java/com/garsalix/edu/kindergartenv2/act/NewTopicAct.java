/*
 * An Android screen for writing a post with text and up to a fixed number of photos. It runs in
 * one of two modes, chosen by comparing formType with the hash code of the NoticeListFrag class.
 * Notice mode adds a title, a scope picker, and reply and receipt checkboxes; topic mode offers a
 * class picker instead. The photo selection lives in the inherited mPhotoController, and
 * onSelectChange mirrors it into photoPaths for the grid. doUpLoadTask validates the input, and
 * doSendContent passes everything to UploadBBsService, clears the static draft and the selection,
 * and closes the screen.
 */
package com.garsalix.edu.kindergartenv2.act;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.dorneza.all.model.EnumPower;
import cn.dorneza.all.model.TeachClass;
import cn.dorneza.all.model.UserBean_New;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.ShareApp;
import com.garsalix.edu.kindergartenv2.adapter.NewTopicGridAdapter;
import com.garsalix.edu.kindergartenv2.comm.Constants;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.comm.PhotoSelectChangeEvent;
import com.garsalix.edu.kindergartenv2.comm.PhotoUpload;
import com.garsalix.edu.kindergartenv2.comm.PhotoUploadController;
import com.garsalix.edu.kindergartenv2.dialog.postDialogFrag;
import com.garsalix.edu.kindergartenv2.frags.NoticeListFrag;
import com.garsalix.edu.kindergartenv2.http.AqClient;
import com.garsalix.edu.kindergartenv2.http.HttpUrl;
import com.garsalix.edu.kindergartenv2.http.IAqCallBack;
import com.garsalix.edu.kindergartenv2.http.ImageLoader;
import com.garsalix.edu.kindergartenv2.service.UploadBBsService;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.LogUtil;
import com.garsalix.edu.kindergartenv2.util.NetUtils;
import com.garsalix.edu.kindergartenv2.util.StringUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class NewTopicAct extends AbsPhotoSelectAct {

    /**
     * Static, so it keeps its value across instances and is overwritten only when the launching
     * intent carries a "formType" extra. Every mode check compares it with
     * NoticeListFrag.class.hashCode().
     */
    public static int formType = -1;

    private NewTopicGridAdapter gridAdapter;
    private CheckBox mChkReceipt, mChkTalk;
    private EditText mEditPost, mTitle;
    private TextView mTxtFanwei;
    /**
     * Starts at -1 and is set to 3 (current class) by either mode's setup. The dialog may set
     * other values; doUpLoadTask accepts 1 and 4 without a value, and doSendContent replaces
     * anything below 1 in notice mode.
     */
    private int mPublishType = -1;
    /**
     * mPublishValue is sent as "publishValue"; mPublishString is the label shown in mTxtFanwei and
     * in the notice confirmation text.
     */
    private String mPublishValue = "", mPublishString = "";

    public static String m_city;
    /**
     * Static draft text, written on every keystroke, put back into the edit fields by
     * initViewLayout and emptied after a send, so an unsent draft reappears on the next launch in
     * the same process.
     */
    public static String m_title, m_content;

    private GridView imageGrid;

    ImageLoader mImageLoader;

    /**
     * The selected photos followed by exactly one null that stands for the add cell; grid
     * positions index straight into this list.
     */
    public ArrayList<PhotoUpload> photoPaths = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initViewLayout, which hands it to the adapter, and before
        // onSelectChange clears it.
        photoPaths = new ArrayList<PhotoUpload>();

        mImageLoader = new ImageLoader(this, 200);
        setContentView(R.layout.newtopic_pub);

        // Read before initViewLayout because the layout branches on formType.
        if (getIntent() != null && getIntent().hasExtra("formType"))
            formType = getIntent().getIntExtra("formType", -1);

        initViewLayout();
        // Must run after initViewLayout, because gridAdapter is created there. Passing null
        // rebuilds the grid from any selection the controller already holds and appends the add
        // cell.
        onSelectChange(null);

        // The group list is fetched only in notice mode for users with the GroupNotice power, with
        // a cache setting of 30000. A null or empty response leaves the user's existing groups
        // untouched, and failures are ignored.
        if (formType == NoticeListFrag.class.hashCode() && LocalCookie.getUser().hasOnePower(EnumPower.GroupNotice)) {// 群通知
            AqClient.with(this).cache(30000).post(HttpUrl.new_user_getPubGroup, null,
                    new IAqCallBack<JSONArray>() {
                        @Override
                        public void onHttpStarted() {
                        }

                        @Override
                        public void onHttpSuccess(JSONArray data) {
                            if (data != null && data.size() > 0) {
                                List<TeachClass> groupList = new ArrayList<TeachClass>();
                                for (int i = 0; i < data.size(); i++) {
                                    // Each element's GroupName and GroupId become the name and id
                                    // of a TeachClass.
                                    JSONObject item = data.getJSONObject(i);
                                    TeachClass tcls = new TeachClass();
                                    tcls.setClassName(item.getString("GroupName"));
                                    tcls.setClassID(item.getString("GroupId"));
                                    groupList.add(tcls);
                                }
                                LocalCookie.getUser().setPubGroup(groupList);
                            }
                        }

                        @Override
                        public void onHttpFailure(Exception e) {
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.ACTIVITY_RET_FROM_IMAGE_VIEW: {
                // This is the request code used to open ImageViewsAct. The grid is rebuilt
                // whatever the result code, because the viewer may change the selection.
                gridAdapter.putData(photoPaths);
            }
            break;
        }
    }

    @Override
    public void onSelectChange(PhotoSelectChangeEvent event) {
        ArrayList<PhotoUpload> result = mPhotoController.getSelected();
        int count = result.size();
        LogUtil.d("================>onSelectionChangeEvent<================" + count);
        // Clearing and refilling keeps this list an exact mirror of the controller. For example,
        // two selected photos give [p1, p2, null], so the grid shows three cells.
        photoPaths.clear();
        if (count > 0) {
            photoPaths.addAll(result);
        }
        // trailing null entry stands for the "add photo" cell
        photoPaths.add(null);
        gridAdapter.putData(photoPaths);
    }

    private void initViewLayout() {
        setAppTitle(R.string.send_info);
        // The title bar's right button is the only path to validation and sending.
        mTitleBar.setRightButton(R.drawable.n_pub_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpLoadTask();
            }
        });

        mTxtFanwei = (TextView) findViewById(R.id.topic_fanwei_txt);
        imageGrid = (GridView) findViewById(R.id.image_grid);
        mEditPost = (EditText) findViewById(R.id.topic_content);
        mEditPost.setText(m_content);
        mEditPost.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                m_content = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mChkReceipt = (CheckBox) findViewById(R.id.id_chk1);
        mChkTalk = (CheckBox) findViewById(R.id.id_talkabout);

        final UserBean_New user = LocalCookie.getUser();
        if (formType == NoticeListFrag.class.hashCode()) {
            mTitle = (EditText) findViewById(R.id.topic_title);
            mTitle.setText(m_title);
            mTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    m_title = s.toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Without any of these powers the scope stays at type -1 with an empty value, so
            // doUpLoadTask answers every send with the choose-a-scope message.
            if (user != null
                    && user.hasOnePower(EnumPower.ClassNotice, EnumPower.GradNotice, EnumPower.SchoolNotice,
                    EnumPower.TeacherNotice, EnumPower.GroupNotice)) {
                mPublishType = 3;
                mPublishString = LocalCookie.getClassName();
                mPublishValue = LocalCookie.getClassId();
                mTxtFanwei.setText(mPublishString);
                mTxtFanwei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog receives the current scope, and the fields are then reset to
                        // empty strings and type 0. The listener restores them only if the
                        // returned title is non-empty, so closing with an empty title leaves a
                        // scope that doUpLoadTask rejects.
                        postDialogFrag postDialog = new postDialogFrag(mPublishString,
                                mPublishValue, mPublishType);
                        mPublishValue = "";
                        mPublishString = "";
                        mPublishType = 0;
                        postDialog.setDialogCloseListener(new postDialogFrag.DialogCloseListener() {
                            @Override
                            public void onClosed(String strTitle, String strClassID, int type) {
                                if (!StringUtil.isEmpty(strTitle)) {
                                    mPublishString = strTitle;
                                    mPublishValue = strClassID;
                                    mPublishType = type;
                                    // This local lookup shadows the field but finds the same view.
                                    TextView mTxtFanwei = (TextView) findViewById(R.id.topic_fanwei_txt);
                                    mTxtFanwei.setText(mPublishString);
                                }
                            }
                        });
                        postDialog.show(getSupportFragmentManager());
                    }
                });
            }
        } else {
            // Topic mode hides the title row, the scope header and both checkboxes. doSendContent
            // still reads the checkboxes, but only in notice mode.
            findViewById(R.id.titleRow).setVisibility(View.GONE);
            findViewById(R.id.topic_fanwei_top).setVisibility(View.GONE);
            mChkTalk.setVisibility(View.GONE);
            mChkReceipt.setVisibility(View.GONE);

            // 选科班级
            mPublishType = 3;
            mPublishValue = LocalCookie.getClassId();
            mPublishString = LocalCookie.getClassName();
            mTxtFanwei.setText(mPublishString);
            // The picker is attached only when the user teaches more than one class; with one
            // class the label stays fixed on the current class.
            if (user.getTeachClass() != null && user.getTeachClass().size() > 1) {
                mTxtFanwei.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        PopupMenu popMenu = new PopupMenu(NewTopicAct.this, v);
                        makeMenu(popMenu.getMenu(), user.getTeachClass());
                        popMenu.show();
                    }
                });
            }
        }

        gridAdapter = new NewTopicGridAdapter(this);
        gridAdapter.putData(photoPaths);
        imageGrid.setAdapter(gridAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The final position holds the null add entry, so tapping it opens the picker, and
                // every other position opens the image viewer.
                PhotoUpload bean = photoPaths.get(position);
                if (isADD_BEAN(bean)) {
                    // The photo picker opens only while fewer than 9 photos are selected.
                    if (mPhotoController.getSelectedCount() >= PhotoUploadController.MAX_NUM) {
                        ToastUtil.showMessage(R.string.selected_MaxNum);
                    } else {
                        final Intent intent = new Intent();
                        intent.setClass(NewTopicAct.this, PhotoSelectAct.class);
                        NewTopicAct.this.startActivity(intent);
                    }
                } else {
                    final Intent intent = new Intent();
                    intent.setClass(NewTopicAct.this, ImageViewsAct.class);
                    // Because photoPaths mirrors the controller and the null sits only at the end,
                    // a photo's grid position matches its index in the list from getPhotoPaths.
                    intent.putExtra("image_browser_index", position);
                    intent.putStringArrayListExtra("image_browse_extras", getPhotoPaths());
                    // The viewer's return is handled in onActivityResult, which refreshes the
                    // grid.
                    NewTopicAct.this.startActivityForResult(intent, Constants.ACTIVITY_RET_FROM_IMAGE_VIEW);
                }
            }
        });
    }

    /**
     * A bean counts as the add placeholder if it is null or has no original photo URI.
     */
    boolean isADD_BEAN(PhotoUpload bean) {
        return (bean == null || bean.getOriginalPhotoUri() == null);
    }

    /**
     * Reads the controller's selection directly rather than photoPaths and skips placeholders, so
     * the trailing null never becomes a path.
     */
    ArrayList<String> getPhotoPaths() {
        ArrayList<String> result = new ArrayList<String>();
        for (PhotoUpload bean : mPhotoController.getSelected()) {
            if (!isADD_BEAN(bean)) {
                result.add(bean.getOriginalFilePath());
            }
        }
        return result;
    }

    /**
     * Works on the app-wide controller from ShareApp rather than the activity's field. Indexes
     * below 0 or at or above MAX_NUM are ignored.
     */
    public static void delImage(int index) {
        if (index < 0 || index >= PhotoUploadController.MAX_NUM)
            return;
        PhotoUpload selection = ShareApp.getInstance().mPhotoController.getSelected().get(index);
        delImage(selection);
    }

    public static void delImage(PhotoUpload selection) {
        if (selection != null)
            ShareApp.getInstance().mPhotoController.removeSelection(selection);
    }

    /**
     * Each class becomes a menu item titled with its name and carries its id in the item's intent
     * as "id", which the click listener reads back. mPublishType is left as it is.
     */
    private void makeMenu(Menu menu, List<TeachClass> lisClass) {
        menu.clear();
        for (int i = 0; i < lisClass.size(); i++) {
            MenuItem mItem = menu.add(lisClass.get(i).getClassName());
            Intent it = new Intent();
            it.putExtra("id", lisClass.get(i).getClassID());
            mItem.setIntent(it);
            mItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    mPublishString = item.getTitle().toString();
                    mPublishValue = item.getIntent().getStringExtra("id");
                    mTxtFanwei.setText(mPublishString);
                    return true;
                }
            });
        }
    }

    /**
     * Checks run in a fixed order: connectivity, then non-empty trimmed content, then the
     * mode-specific scope and title rules. Any failure shows a toast and sends nothing.
     */
    private void doUpLoadTask() {

        if (!NetUtils.isConnected(this)) {
            ToastUtil.showMessage(R.string.network_error);
            return;
        }

        final String strContent = mEditPost.getText().toString().trim();
        if (StringUtil.isEmpty(strContent)) {
            ToastUtil.showMessage(R.string.input_content);
            return;
        }

        if (formType == NoticeListFrag.class.hashCode()) {
            // 发布通知: publish types 1 and 4 need no concrete publish value
            if (mPublishType == 1 || mPublishType == 4
                    || !StringUtil.isEmpty(mPublishValue)) {

                final String strTitle = mTitle.getText().toString().trim();
                if (StringUtil.isEmpty(strTitle)) {
                    ToastUtil.showMessage(R.string.input_title);
                    return;
                }
                // A trimmed title of 31 or more characters is rejected; exactly 30 passes.
                if (strTitle.length() > 30) {
                    ToastUtil.showMessage(R.string.input_title_limit, 30);
                    return;
                }

                // In notice mode nothing is sent until the user confirms the dialog, which names
                // the current scope label.
                getToastUtil().Confirm("确定发布通知到" + mPublishString + "?",
                        new ToastUtil.OnDailogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                doSendContent(strTitle, strContent);
                            }
                        });
            } else {
                ToastUtil.showMessage("请选择具体的发布范围！");
            }
        } else {
            // 发布话题
            if (StringUtil.isEmpty(mPublishValue)) {
                ToastUtil.showMessage("请选择具体的发布范围！");
                return;
            }

            doSendContent("", strContent);
        }
    }

    private void doSendContent(String strTitle, String strContent) {
        // Everything the service needs travels as intent extras: the mode, the content, the image
        // file paths and the target URL.
        Intent mIntent = new Intent(this, UploadBBsService.class);
        mIntent.putExtra("formType", formType);
        mIntent.putExtra("content", strContent);
        mIntent.putExtra("imgUrls", getPhotoPaths());

        if (formType == NoticeListFrag.class.hashCode()) {
            mIntent.putExtra("postUrl", HttpUrl.new_createBroadCast);
            mIntent.putExtra("title", strTitle);
            // Both flags are added only when checked, so an unchecked box means the extra is
            // absent, not 0.
            if (mChkTalk.isChecked())
                mIntent.putExtra("isAllowReply", 1);// 是否允许回复1允许0不允许
            if (mChkReceipt.isChecked())
                mIntent.putExtra("isNeedReceipt", 1);// 是否需要回执

            // A type below 1 (the initial -1, or 0 from the dialog) becomes 3 with the current
            // class id. The label is not updated, but it was already shown in the confirmation.
            if (mPublishType < 1) {
                mPublishType = 3;
                mPublishValue = LocalCookie.getClassId();
            }
        } else {
            mIntent.putExtra("postUrl", HttpUrl.new_createTopic);
        }
        // Sent in both modes, after any replacement made above.
        mIntent.putExtra("publishType", mPublishType);
        mIntent.putExtra("publishValue", mPublishValue);
        AppUtil.startService(mIntent);

        // Runs only after the service has been started. It empties the selection and the static
        // draft so the next launch starts blank, and then the screen closes.
        photoPaths.clear();
        mPhotoController.reset();
        m_title = "";
        m_content = "";

        onBackPressed();
    }
}
