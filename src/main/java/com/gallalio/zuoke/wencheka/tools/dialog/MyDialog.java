/*
 * General dialog with a title, content text and confirm and cancel buttons, reusing the
 * dialog_updata layout. Builder.create fills in the title and content, shows the dialog and keeps
 * the views in fields. The setter methods then post message codes 0 to 6 to a Handler, which
 * changes the content text or button visibility when each message is handled. Cancel notifies the
 * listener and dismisses, while confirm only notifies, so closing after confirm is left to the
 * caller through cancel().
 */
package com.gallalio.zuoke.wencheka.tools.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;

/**
 * 自定义对话框，包含标题，内容以及确定和取消
 */
public class MyDialog extends AlertDialog {

    protected MyDialog(Context context, int theme) {
        super(context, theme);
    }

    protected MyDialog(Context context) {
        super(context);
    }

    public static class Builder implements View.OnClickListener {
        private Activity context;
        public MyDialog Mydialog;
        private TextView cancel, confirm;
        private TextView dialogTitle,dialogContent;
        private LayoutInflater inflater = null;
        private ccClickListener ccClickListener = null;
        /**
         * Title and content are applied in create(); content can be replaced later through
         * setContent.
         */
        private String title,content;
        public Builder(Activity context,String title,String content) {
            this.context = context;
            this.title=title;
            this.content=content;
            inflater = LayoutInflater.from(context);
        }

        public void setccClickListener(ccClickListener ccClickListener) {
            this.ccClickListener = ccClickListener;
        }
        @SuppressLint("Override")
        public MyDialog create() {
            Mydialog = new MyDialog(context);
            // Reuses the update layout: the title view shows the title and the new_introduce view
            // shows the content.
            View view = inflater.inflate(R.layout.dialog_updata, null);
            cancel = (TextView) view.findViewById(R.id.cancel);
            confirm = (TextView) view.findViewById(R.id.confirm);
            cancel.setOnClickListener(this);
            confirm.setOnClickListener(this);
            dialogTitle=(TextView)view.findViewById(R.id.title);
            dialogContent=(TextView)view.findViewById(R.id.new_introduce);
            dialogTitle.setText(title);
            dialogContent.setText(content);
            Mydialog.setView(view, 0, 0, 0, 0);
            Mydialog.show();
            return Mydialog;
        }

        /**
         * The field is stored before code 0 is posted, and the handler reads the field when it
         * runs, so two quick calls both end up showing the latest text.
         */
        public void setContent(String content){
            this.content=content;
            handler.sendEmptyMessage(0);
        }
        /**
         * Codes 1 to 6 switch confirm, cancel or both between VISIBLE and GONE.
         */
        public void setConfirmVisible(){
            handler.sendEmptyMessage(1);
        }
        public void setConfirmGone(){
            handler.sendEmptyMessage(2);
        }
        public void setCancelVisible(){
            handler.sendEmptyMessage(3);
        }
        public void setCancelGone(){
            handler.sendEmptyMessage(4);
        }
        public void setButtonVisible(){
            handler.sendEmptyMessage(5);
        }
        public void setButtonGone(){
            handler.sendEmptyMessage(6);
        }
        /**
         * Reads the view itself, so it must follow create() and returns the text last applied by
         * the handler, not a setContent still queued.
         */
        public String getContent(){
            return dialogContent.getText().toString();
        }
        /**
         * Dismisses the dialog, and is the caller's way to close it after confirm, which leaves it
         * open.
         */
        public void cancel(){
            Mydialog.dismiss();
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
                // Confirm notifies the listener but leaves the dialog open.
                case R.id.confirm:
                    if (ccClickListener != null) {
                        ccClickListener.confirm();
                    }
                    break;
                default:
                    break;
            }
        }

        // 在主线程更新对话框内容和按钮可见性
        private Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The views are assigned in create(), so every message must be handled after
                // create() has run.
                switch (msg.what){
                    case 0:
                        dialogContent.setText(content);
                        break;
                    case 1:
                        confirm.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        confirm.setVisibility(View.GONE);
                        break;
                    case 3:
                        cancel.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        cancel.setVisibility(View.GONE);
                        break;
                    case 5:
                        confirm.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        confirm.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);
                        break;
                    // Unknown codes go to the base Handler and change nothing here.
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    // 自定义控件的接口
    public interface ccClickListener {
        void cancel();

        void confirm();
    }

}
