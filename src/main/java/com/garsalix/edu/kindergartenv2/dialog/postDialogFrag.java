/*
 * A dialog that lets the user choose who a post goes to: the whole school, all teachers, or a
 * chosen set of grades, classes or groups. The five radio buttons are kept mutually exclusive by
 * checkedChange. The grade, class and group buttons open one shared popup list. Ticking rows in
 * that list rebuilds the label and the ID string through getPublishItem. On the OK button the
 * label, IDs and type code go to the listener, which must be set before onCreate or the dialog
 * dismisses itself.
 */
package com.garsalix.edu.kindergartenv2.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.dorneza.all.model.EnumPower;
import cn.dorneza.all.model.TeachClass;
import cn.dorneza.all.model.UserBean_New;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.adapter.MyBaseAdapter;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.ListPopupWindow;
import org.holoeverywhere.widget.RadioButton;

public class postDialogFrag extends DialogFragment {

    /**
     * Receives the shown label, the comma-joined IDs and the type code chosen when the OK button
     * is pressed.
     */
    public interface DialogCloseListener {
        void onClosed(String publishString, String publishValue,
                      int mPublishType);
    }

    DialogCloseListener mDialogCloseListener;

    /** For the framework, which re-creates a shown dialog when its activity is recreated. */
    public postDialogFrag() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created so, it has no scope and no one to report to: it closes.
        if (mDialogCloseListener == null)
            dismiss();
    }

    /**
     * Restores an earlier choice; onCreateView checks the matching radio button and, for types 2,
     * 3 and 5, writes the label onto that type's picker button.
     */
    public postDialogFrag(String publishString, String publishValue, int mPublishType) {
        this.mPublishString = publishString;
        this.mPublishValue = publishValue;
        this.mPublishType = mPublishType;
    }

    public void setDialogCloseListener(DialogCloseListener listener) {
        mDialogCloseListener = listener;
    }

    View convertView;
    /**
     * Type codes set by checkedChange: 1 whole school, 2 grades, 3 classes, 4 all teachers, 5
     * groups; 0 means nothing chosen yet.
     */
    int mPublishType = 0;
    String mPublishString;
    String mPublishValue;
    RadioButton rdo1, rdo2, rdo3, rdo4, rdo5;

    /**
     * Holds the first three names once more than three items are checked, so later items only
     * change the count suffix.
     */
    private String tempStr;

    /**
     * 更新发布栏目文本，按顺序显示前三项
     */
    private void getPublishItem(ItemAdapter adpt) {
        // Rebuilt from scratch on every toggle, so items unticked since the last call drop out.
        mPublishString = "";
        mPublishValue = "";
        tempStr = "";

        List<TeachClass> list = adpt.getList();
        int checkedCount = 0;
        for (TeachClass item : list) {
            if (item.onChecked) {
                checkedCount += 1;
                if (checkedCount > 3) {
                    // Example with A, B, C, D and E checked: after C the label is "A,B,C"; at D
                    // tempStr becomes "A,B,C" and the label "A,B,C...等4项"; at E it becomes
                    // "A,B,C...等5项".
                    if (tempStr.equals("")) tempStr = mPublishString;
                    mPublishString = tempStr + "...等" + checkedCount + "项";
                } else {
                    if (checkedCount > 1) mPublishString += ",";
                    mPublishString += item.getClassName();
                }
                // Every checked item adds its ID, including those past the third, so the value
                // ends with a comma, such as "a,b,c,"; with nothing checked it stays empty.
                mPublishValue += item.getClassID() + ",";
            }
        }

    }

    ListPopupWindow mListPopupWindow;

    /**
     * One popup is created lazily and reused by all three picker buttons; each call swaps in the
     * given adapter and re-anchors it under the tapped button.
     */
    private ListPopupWindow getListPopupWindow(View v, ItemAdapter adpter) {
        if (mListPopupWindow == null) {
            mListPopupWindow = new ListPopupWindow(getActivity());
            mListPopupWindow.setModal(true);
            mListPopupWindow.setWidth(DensityUtil.dip2px(getActivity(), 200));
        }
        if (adpter != null) mListPopupWindow.setAdapter(adpter);
        mListPopupWindow.setAnchorView(v);
        return mListPopupWindow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view returned here becomes the dialog's content, inside the AlertDialog built by
        // onCreateDialog.
        convertView = inflater.inflate(R.layout.newtopic_select_dialog, container, false);
        // The user is dereferenced without a null check, so a logged-in user must be available
        // when the dialog is shown.
        final UserBean_New user = LocalCookie.getUser();
        rdo1 = (RadioButton) convertView.findViewById(R.id.rdo_school);
        rdo2 = (RadioButton) convertView.findViewById(R.id.rdo_grad);
        rdo3 = (RadioButton) convertView.findViewById(R.id.rdo_class);
        rdo4 = (RadioButton) convertView.findViewById(R.id.rdo_teacher);
        rdo5 = (RadioButton) convertView.findViewById(R.id.rdo_group);
        if (this.mPublishType == 1) {
            rdo1.setChecked(true);
        } else if (this.mPublishType == 2) {
            ((TextView) convertView.findViewById(R.id.rdo_grad_btn))
                    .setText(this.mPublishString);
            rdo2.setChecked(true);
        } else if (this.mPublishType == 3) {
            ((TextView) convertView.findViewById(R.id.rdo_class_btn))
                    .setText(this.mPublishString);
            rdo3.setChecked(true);
        } else if (this.mPublishType == 4) {
            rdo4.setChecked(true);
        } else if (this.mPublishType == 5) {
            ((TextView) convertView.findViewById(R.id.rdo_group_btn))
                    .setText(this.mPublishString);
            rdo5.setChecked(true);
        }
        // Listeners are attached only after the restored button is checked, so restoring the
        // earlier type does not clear mPublishString and mPublishValue.
        rdo1.setOnCheckedChangeListener(checkedChange);
        rdo2.setOnCheckedChangeListener(checkedChange);
        rdo3.setOnCheckedChangeListener(checkedChange);
        rdo4.setOnCheckedChangeListener(checkedChange);
        rdo5.setOnCheckedChangeListener(checkedChange);
        // Each panel is made visible only when the user holds the matching power; nothing here
        // hides a panel otherwise.
        if (user.hasOnePower(EnumPower.SchoolNotice)) {
            convertView.findViewById(R.id.panle_school).setVisibility(View.VISIBLE);
        }
        if (user.hasOnePower(EnumPower.TeacherNotice)) {
            convertView.findViewById(R.id.panle_teacher).setVisibility(View.VISIBLE);
        }
        if (user.hasOnePower(EnumPower.GradNotice)) {
            convertView.findViewById(R.id.panle_grad).setVisibility(View.VISIBLE);
            // 选项值
            convertView.findViewById(R.id.rdo_grad_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checking the grade button first makes it the active type; if another type
                    // was active, checkedChange clears the label and value before the list opens.
                    rdo2.setChecked(true);
                    // The adapter is built on the first click and cached; a null grade list leaves
                    // it null, so no popup appears.
                    mGradAdapter = putAdapter(v.getId(), mGradAdapter, user.getPublishGrad(), String.class);
                    if (mGradAdapter != null) getListPopupWindow(v, mGradAdapter).show();
                }
            });
        }

        if (user.hasOnePower(EnumPower.ClassNotice)) {
            convertView.findViewById(R.id.panle_class).setVisibility(View.VISIBLE);
            // 选项值
            convertView.findViewById(R.id.rdo_class_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rdo3.setChecked(true);
                    mClsAdapter = putAdapter(v.getId(), mClsAdapter, user.getTeachClass(), TeachClass.class);
                    if (mClsAdapter != null) getListPopupWindow(v, mClsAdapter).show();
                }
            });
        }

        if (user.hasOnePower(EnumPower.GroupNotice)) {
            convertView.findViewById(R.id.panle_group).setVisibility(View.VISIBLE);
            // 选项值
            convertView.findViewById(R.id.rdo_group_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rdo5.setChecked(true);
                    mGroupAdapter = putAdapter(v.getId(), mGroupAdapter, user.getPubGroup(), TeachClass.class);
                    if (mGroupAdapter != null) getListPopupWindow(v, mGroupAdapter).show();
                }
            });
        }
        return convertView;
    }

    /**
     * Acts only when a button becomes checked; the setChecked(false) calls below re-enter this
     * listener with isChk false and return at once.
     */
    CompoundButton.OnCheckedChangeListener checkedChange = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton btn, boolean isChk) {
            if (!isChk) return;
            // Switching type clears the label, value and all three picker labels, but the cached
            // adapters keep their items' checked flags, and the next toggle in such a list
            // rebuilds the label from all of them.
            mPublishString = "";
            mPublishValue = "";
            // 初始化不选时的值
            ((TextView) convertView.findViewById(R.id.rdo_group_btn)).setText("");
            ((TextView) convertView.findViewById(R.id.rdo_class_btn)).setText("");
            ((TextView) convertView.findViewById(R.id.rdo_grad_btn)).setText("");

            if (rdo1.getId() == btn.getId()) {
                mPublishType = 1;
                mPublishString = "全校";
                rdo2.setChecked(false);
                rdo3.setChecked(false);
                rdo4.setChecked(false);
                rdo5.setChecked(false);
            } else if (rdo2.getId() == btn.getId()) {
                mPublishType = 2;
                rdo1.setChecked(false);
                rdo3.setChecked(false);
                rdo4.setChecked(false);
                rdo5.setChecked(false);
            } else if (rdo3.getId() == btn.getId()) {
                mPublishType = 3;
                rdo1.setChecked(false);
                rdo2.setChecked(false);
                rdo4.setChecked(false);
                rdo5.setChecked(false);
            } else if (rdo4.getId() == btn.getId()) {
                mPublishType = 4;
                mPublishString = "全校教师";
                rdo1.setChecked(false);
                rdo2.setChecked(false);
                rdo3.setChecked(false);
                rdo5.setChecked(false);
            } else if (rdo5.getId() == btn.getId()) {
                mPublishType = 5;
                rdo1.setChecked(false);
                rdo2.setChecked(false);
                rdo3.setChecked(false);
                rdo4.setChecked(false);
            }
        }
    };

    ItemAdapter mGradAdapter, mGroupAdapter, mClsAdapter;

    /**
     * Returns an existing adapter unchanged, so each list is built once and keeps its checked
     * flags. TeachClass lists are cast directly and must be ArrayList instances at runtime. A
     * string list is wrapped instead: the string "G1" becomes an item whose name and ID are both
     * "G1".
     */
    private ItemAdapter putAdapter(int btnId, ItemAdapter adpter, List<?> lst, Class<?> classz) {
        if (adpter == null) {
            if (lst == null)
                return adpter;
            adpter = new ItemAdapter(btnId);
            ArrayList<TeachClass> lstClass;
            if (classz == TeachClass.class)
                lstClass = (ArrayList<TeachClass>) lst;
            else {
                List<String> lstString = (List<String>) lst;
                lstClass = new ArrayList<TeachClass>();
                for (int i = 0; i < lstString.size(); i++) {
                    TeachClass cls = new TeachClass();
                    cls.setClassName(lstString.get(i));
                    cls.setClassID(lstString.get(i));
                    lstClass.add(cls);
                }
            }
            if (lstClass != null)
                adpter.putData(lstClass);
        }
        return adpter;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        // The button in the negative slot carries the OK label and is the only path that reports a
        // result; the cancel-labelled button just closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mDialogCloseListener != null)
                    mDialogCloseListener.onClosed(mPublishString, mPublishValue, mPublishType);
            }
        });
        builder.setPositiveButton(android.R.string.cancel, null);
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Lists TeachClass items with a checkbox; viewId is the id of the picker button that opened
     * it, and that button shows the label rebuilt after each tap.
     */
    private class ItemAdapter extends MyBaseAdapter<TeachClass> {
        int viewId;

        public ItemAdapter(int vid) {
            viewId = vid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated once and reused, with their views cached in a ViewHolder
                // stored as the row's tag.
                convertView = postDialogFrag.this.getLayoutInflater().inflate(R.layout.choose_list_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
                holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TeachClass classBean = getItem(position);
            holder.tv.setText(classBean.getClassName());
            holder.cb.setChecked(classBean.onChecked);
            // The click listener is set on every bind so a recycled row toggles the item it
            // currently shows, not the one it was first made for.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    classBean.onChecked = !classBean.onChecked;
                    getPublishItem(ItemAdapter.this);
                    TextView btn = (TextView) postDialogFrag.this.convertView.findViewById(viewId);
                    if (btn != null)
                        btn.setText(mPublishString);
                    // Redraws the rows so each checkbox matches the flipped onChecked flag.
                    ItemAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's text and checkbox so getView can skip findViewById on reuse.
     */
    static class ViewHolder {
        TextView tv;
        CheckBox cb;
    }
}
