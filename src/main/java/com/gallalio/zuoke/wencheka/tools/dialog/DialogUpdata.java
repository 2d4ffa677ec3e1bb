/*
 * Update prompt dialog whose text comes from
 * Update.getInstance(context).getNewVersionDescription(). Builder.create inflates dialog_updata,
 * fills in the description, routes both buttons to onClick, and shows the dialog only when an
 * Activity was given. Confirm notifies the optional listener, then calls downloadAPP on the Update
 * instance, then dismisses; cancel notifies and dismisses.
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
import com.gallalio.zuoke.wencheka.api.Update;

/**
 * 更新对话框
 */
public class DialogUpdata extends AlertDialog {

    protected DialogUpdata(Context context, int theme) {
        super(context, theme);
    }

    protected DialogUpdata(Context context) {
        super(context);
    }

    public static class Builder implements View.OnClickListener {
        private Activity context = null;
        /**
         * Assigned in create() and used by onClick to dismiss.
         */
        public DialogUpdata Mydialog;
        private TextView cancel, confirm;
        private LayoutInflater inflater = null;
        public Builder(Activity context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Optional; when it is null, the buttons still close the dialog and confirm still starts
         * the download.
         */
        private ccClickListener ccClickListener = null;

        public void setccClickListener(ccClickListener ccClickListener) {
            this.ccClickListener = ccClickListener;
        }

        @SuppressLint("Override")
        public DialogUpdata create() {
            Mydialog = new DialogUpdata(context);
            View view = inflater.inflate(R.layout.dialog_updata, null);
            cancel = (TextView) view.findViewById(R.id.cancel);
            confirm = (TextView) view.findViewById(R.id.confirm);
            cancel.setOnClickListener(this);
            confirm.setOnClickListener(this);
            TextView new_introduce=(TextView)view.findViewById(R.id.new_introduce);
            // The description is fetched when create() runs, so the text reflects what Update
            // holds at that moment.
            new_introduce.setText(Update.getInstance(context).getNewVersionDescription());
            Mydialog.setView(view, 0, 0, 0, 0);
            // Show is skipped for a null context, but the built dialog is returned either way.
            if(context!=null){
                Mydialog.show();
            }
            return Mydialog;
        }

        @Override
        public void onClick(View v) {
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
                    // The download starts after the listener has run and before the dialog closes.
                    Update.getInstance(context).downloadAPP();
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
