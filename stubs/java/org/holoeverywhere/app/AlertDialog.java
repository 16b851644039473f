package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Stand-in for the HoloEverywhere library: its AlertDialog is the framework's one, with a Builder
 * that builds this class.
 */
public class AlertDialog extends android.app.AlertDialog {
    boolean cancelable = true;

    public AlertDialog(Context context) {
        super(context);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    public static class Builder {
        private final AlertDialog mDialog;

        /**
         * The dialog is made together with the Builder, so create() and show() hand back that same
         * instance each time, unlike the framework Builder, which makes a new dialog on every
         * create().
         */
        public Builder(Context context) {
            mDialog = new AlertDialog(context);
        }

        public Builder setTitle(int titleId) {
            mDialog.setTitle(titleId);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_POSITIVE, mDialog.getContext().getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, mDialog.getContext().getText(textId), listener);
            return this;
        }

        /** 列表项：点击第 which 项时调用 listener.onClick(dialog, which) */
        public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
            ListView list = new ListView(mDialog.getContext());
            list.setAdapter(new ArrayAdapter<CharSequence>(mDialog.getContext(),
                    android.R.layout.simple_list_item_1, items));
            // An item click only calls the listener and leaves the dialog open, unlike the
            // framework's setItems, which also dismisses the dialog.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onClick(mDialog, position);
                }
            });
            mDialog.setView(list);
            return this;
        }

        public AlertDialog create() {
            return mDialog;
        }

        public AlertDialog show() {
            mDialog.show();
            return mDialog;
        }
    }
}
