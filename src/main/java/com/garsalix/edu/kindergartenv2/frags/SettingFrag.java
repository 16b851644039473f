/*
 * Builds the settings screen from R.layout.sys_setting. Five rows share one click listener that
 * dispatches by view id: app update, feedback list, guide, install QR code and SMS invitation. A
 * label shows the app version name, and a toggle stores the push preference and subscribes to or
 * unsubscribes from the message service. LoadView wires every view, and both listeners are fields
 * created with the fragment, so they already exist when LoadView attaches them.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.dorneza.all.model.HttpStatus;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.act.GuidAct;
import com.garsalix.edu.kindergartenv2.comm.LocalCookie;
import com.garsalix.edu.kindergartenv2.service.MessageService;
import com.garsalix.edu.kindergartenv2.service.UpdateAppService;
import com.garsalix.edu.kindergartenv2.util.AppUtil;
import com.garsalix.edu.kindergartenv2.util.ToastUtil;

import org.holoeverywhere.LayoutInflater;

public class SettingFrag extends HoloBaseFragment<HttpStatus> {
    private LinearLayout layoutRoftUpdate, layoutTickling, mInstall;
    private TextView tvVersion;
    private ToggleButton tbPushSwitch;

    /**
     * Shared by every clickable row; an id with no case here is ignored.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_layout_softupdate:
                    UpdateAppService.doUpdate(getActivity(), 1);
                    break;
                case R.id.id_layout_tickling:
                    showFragment(FeedbackListFrag.class);
                    break;
                case R.id.id_layout_Guid:
                    ToastUtil.startActivity(getSupportActivity(), GuidAct.class);
                    break;
                case R.id.id_layout_code:
                    showFragment(InstallQRcode.class);
                    break;
                case R.id.id_layout_sms://邀请家长安装应用
                    // An "smsto:" URI with no number opens the SMS composer with the recipient
                    // left blank; the body holds the invitation text followed by the download
                    // address from resources.
                    Uri uri = Uri.parse("smsto:");
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", "让我们一起使用可以接收学校通知、记录孩子成长并能语音及文字聊天的家校沟通APP吧！ " + getString(R.string.downloadUrl));
                    getActivity().startActivity(it);
                    break;
            }
        }
    };

    @Override
    protected void Fragment_Load() {
        mTitle = getString(R.string.setting);
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        // The layout argument is ignored; this screen always inflates sys_setting.
        View moreView = super.LoadView(inflater, container, R.layout.sys_setting);
        layoutRoftUpdate = (LinearLayout) moreView.findViewById(R.id.id_layout_softupdate);
        layoutTickling = (LinearLayout) moreView.findViewById(R.id.id_layout_tickling);
        mInstall = (LinearLayout) moreView.findViewById(R.id.id_layout_code);
        tbPushSwitch = (ToggleButton) moreView.findViewById(R.id.id_tb_pushswitch);

        // The starting state comes from the stored preference and is set before the change
        // listener is attached below, so restoring it calls neither enableMsgCenter nor Subscribe.
        if (LocalCookie.isMsgCenterEnabled()) {
            tbPushSwitch.setChecked(true);
        } else {
            tbPushSwitch.setChecked(false);
        }
        tvVersion = (TextView) moreView.findViewById(R.id.id_tv_version);
        tvVersion.setText(AppUtil.getVerName());
        layoutRoftUpdate.setOnClickListener(onClickListener);
        layoutTickling.setOnClickListener(onClickListener);
        mInstall.setOnClickListener(onClickListener);
        tbPushSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

        //指南和邀请好友
        moreView.findViewById(R.id.id_layout_Guid).setOnClickListener(onClickListener);
        moreView.findViewById(R.id.id_layout_sms).setOnClickListener(onClickListener);

        return moreView;
    }

    /**
     * Stores the new choice locally, then passes the same flag to the message service, so the
     * stored value that sets the toggle on the next visit matches the last request.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LocalCookie.enableMsgCenter(isChecked);
            MessageService.Subscribe(getActivity(), isChecked);
        }
    };
}
