/*
 * Lets the user pick man or woman in a custom AlertDialog. Builder.create() inflates sex_dialog
 * and preselects a radio button from the boolean passed to the constructor. It then shows the
 * dialog at once and returns it. The cancel and confirm labels call back through ccClickListener
 * and then dismiss, and the choice is read back with getSex(), where true means man.
 */
package com.gallalio.zuoke.wencheka.tools.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.tools.util.Util;

/**
 * 性别选择框
 */
public class SexDialog extends AlertDialog {
    private PopupWindow popupWindow;
    private Context context;

    public SexDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SexDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Neither method receives the choice, so a confirmsex handler reads it from Builder.getSex().
     */
    public interface ccClickListener {
        public void confirmsex();

        public void cancel();
    }

    public static class Builder implements View.OnClickListener {
        private Context context;
        private boolean sex;
        private SexDialog Mydialog;
        private ccClickListener ccClickListener = null;

        private RadioGroup sex_change;
        private RadioButton man;
        private RadioButton woman;
        private TextView cancel;
        private TextView confirm;

        public Builder(Context context, boolean sex) {
            this.context = context;
            this.sex = sex;
        }

        public SexDialog create() {
            Mydialog = new SexDialog(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.sex_dialog, null);
            sex_change = (RadioGroup) layout.findViewById(R.id.sex_change);
            ViewGroup line_layout1 = (ViewGroup) layout.findViewById(R.id.line1);
            ViewGroup line_layout2 = (ViewGroup) layout.findViewById(R.id.line2);
            // Each placeholder container gets a horizontal divider view from Util.HLine.
            line_layout1.addView(Util.HLine(context));
            line_layout2.addView(Util.HLine(context));
            man = (RadioButton) layout.findViewById(R.id.man);
            woman = (RadioButton) layout.findViewById(R.id.woman);
            cancel = (TextView) layout.findViewById(R.id.cancel);
            confirm = (TextView) layout.findViewById(R.id.confirm);
            cancel.setOnClickListener(this);
            confirm.setOnClickListener(this);
            if (sex) {
                man.setChecked(true);
            } else
                woman.setChecked(true);
            // Zero spacing on every side, so the inflated layout fills the dialog's content area.
            Mydialog.setView(layout, 0, 0, 0, 0);
            Mydialog.show();
            // Touching outside dismisses the dialog without calling either listener method.
            Mydialog.setCanceledOnTouchOutside(true);
            return Mydialog;
        }

        /**
         * Needs create() to have run, since the buttons are found there; if neither button is
         * checked, it falls back to the sex given to the constructor.
         */
        public boolean getSex() {
            if (man.isChecked()) {
                return true;
            } else if (woman.isChecked()) {
                return false;
            }
            return sex;
        }

        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so setccClickListener must be called
            // before the user taps either label; the listener runs before the dismiss.
            switch (v.getId()) {
                case R.id.cancel:
                    ccClickListener.cancel();
                    Mydialog.dismiss();
                    break;
                case R.id.confirm:
                    ccClickListener.confirmsex();
                    Mydialog.dismiss();
                    break;
            }
        }

        public void setccClickListener(ccClickListener ccClickListener) {
            this.ccClickListener = ccClickListener;
        }
    }
}
