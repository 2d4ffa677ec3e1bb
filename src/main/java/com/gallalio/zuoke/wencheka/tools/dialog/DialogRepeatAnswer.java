/*
 * Dialog telling the user they already answered this question and, on confirm, opening the
 * matching screen. The Builder's Bundle carries an int "type" that picks both the message and the
 * destination: for 2 or 4 the text is replaced and confirm opens AddToAnswerDtailActivity, for 1
 * confirm opens AEAnswerActivity, and for any other type confirm only closes. The whole Bundle is
 * forwarded as intent extras, so the next screen receives the same data.
 */
package com.gallalio.zuoke.wencheka.tools.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AEAnswerActivity;
import com.gallalio.zuoke.wencheka.ui.question.AddToAnswerDtailActivity;

/**
 * 对正在开通查看的问题有重复的回答
 */
public class DialogRepeatAnswer extends AlertDialog {

    protected DialogRepeatAnswer(Context context, int theme) {
        super(context, theme);
    }

    protected DialogRepeatAnswer(Context context) {
        super(context);
    }

    public static class Builder implements View.OnClickListener {
        private Activity context;
        private Bundle answerData;
        public DialogRepeatAnswer Mydialog;
        private TextView cancel, confirm;
        private LayoutInflater inflater = null;
        private ccClickListener ccClickListener = null;
        /**
         * answerData must not be null, since create and onClick read its type without a check; a
         * missing "type" key reads as 0.
         */
        public Builder(Activity context,Bundle answerData) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.answerData = answerData;
        }

        /**
         * The listener is told about cancel only; confirm here never calls it.
         */
        public void setccClickListener(ccClickListener ccClickListener) {
            this.ccClickListener = ccClickListener;
        }

        @SuppressLint("Override")
        public DialogRepeatAnswer create() {
            Mydialog = new DialogRepeatAnswer(context);
            View view = inflater.inflate(R.layout.dialog_repeat_answer, null);
            // Types 2 and 4 replace the layout's default text with a notice that the question is
            // solved, that confirm shows the earlier answer, and that the new content can be
            // appended to it.
            if(answerData.getInt("type")==2||answerData.getInt("type")==4) {
                TextView content = (TextView) view.findViewById(R.id.dra_content);
                content.setText("该问题已解决，并且您对该问题添加过回答，点击确定你可以看到之前的回答，并且可以把您要添加的内容追加到之前的回答");
            }
            cancel = (TextView) view.findViewById(R.id.cancel);
            confirm = (TextView) view.findViewById(R.id.confirm);
            cancel.setOnClickListener(this);
            confirm.setOnClickListener(this);
            Mydialog.setView(view, 0, 0, 0, 0);
            Mydialog.show();
            return Mydialog;
        }

        @Override
        public void onClick(View v) {
            // Cancel notifies the optional listener and closes; confirm navigates by type and
            // closes.
            switch (v.getId()) {
                case R.id.cancel:
                    if (ccClickListener != null) {
                        ccClickListener.cancel();
                    }
                    Mydialog.dismiss();
                    break;
                case R.id.confirm:
                    // Type 1 starts AEAnswerActivity with all of answerData as extras.
                    if(answerData.getInt("type")==1){
                        Intent toAnswerIntent=new Intent(context,AEAnswerActivity.class);
                        toAnswerIntent.putExtras(answerData);
                        context.startActivity(toAnswerIntent);
                        // The slide animation has to be set right after startActivity for it to
                        // apply to this transition.
                        context.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
                    }else if(answerData.getInt("type")==2||answerData.getInt("type")==4){
                        Intent addToAnswerIntent=new Intent(context,AddToAnswerDtailActivity.class);
                        addToAnswerIntent.putExtras(answerData);
                        context.startActivity(addToAnswerIntent);
                        context.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
                    }
                    // The dialog closes after any navigation, and also for types that start
                    // nothing, such as 0 when "type" is missing.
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
