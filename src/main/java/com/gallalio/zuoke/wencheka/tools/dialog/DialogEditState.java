/*
 * Confirm/cancel dialog built from the dialog_edit_state layout. Callers make a Builder with an
 * Activity, optionally set a ccClickListener, then call create(), which inflates the view, routes
 * both buttons to the Builder's onClick, shows the dialog and returns it. Either button notifies
 * the listener, if one is set, and then dismisses the dialog.
 */
package com.gallalio.zuoke.wencheka.tools.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;

/**
 * 编辑状态对话框
 */
public class DialogEditState extends AlertDialog {

    protected DialogEditState(Context context, int theme) {
        super(context, theme);
    }

    protected DialogEditState(Context context) {
        super(context);
    }

    /**
     * Builds the dialog and also serves as the click handler for both buttons.
     */
    public static class Builder implements View.OnClickListener {
        private Activity context;
        /**
         * Set by create() and used by onClick to dismiss, so clicks only work on a dialog made by
         * create().
         */
        public DialogEditState Mydialog;
        private TextView cancel, confirm;
        private LayoutInflater inflater = null;
        private ccClickListener ccClickListener = null;
        public Builder(Activity context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setccClickListener(ccClickListener ccClickListener) {
            this.ccClickListener = ccClickListener;
        }

        /**
         * Shows the dialog as a side effect; a second call makes a new dialog and points Mydialog
         * at it.
         */
        @SuppressLint("Override")
        public DialogEditState create() {
            Mydialog = new DialogEditState(context);
            View view = inflater.inflate(R.layout.dialog_edit_state, null);
            cancel = (TextView) view.findViewById(R.id.cancel);
            confirm = (TextView) view.findViewById(R.id.confirm);
            cancel.setOnClickListener(this);
            confirm.setOnClickListener(this);
            // Zero spacing on all sides lets the inflated layout fill the dialog without the
            // default padding.
            Mydialog.setView(view, 0, 0, 0, 0);
            Mydialog.show();
            return Mydialog;
        }

        @Override
        public void onClick(View v) {
            // The listener runs before dismiss, and the dialog still closes when no listener is
            // set.
            switch (v.getId()) {
                case R.id.cancel:
                    if (ccClickListener != null) {
                        ccClickListener.cancel();
                    }
                    Mydialog.dismiss();
                    break;
                case R.id.confirm:
                    if (ccClickListener != null) {
                        ccClickListener.confirm();
                    }
                    Mydialog.dismiss();
                    break;
                default:
                    break;
            }
        }

    }

    // 自定义控件的接口
    public interface ccClickListener {
        void cancel();

        void confirm();
    }

}
