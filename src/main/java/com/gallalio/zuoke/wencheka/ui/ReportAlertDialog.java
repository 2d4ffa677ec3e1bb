/*
 * Builds a report dialog for one target and, on confirm, sends the chosen reason through ApiWCK.
 * The nested Builder holds all state: create() inflates, shows and wires the dialog,
 * onCheckedChanged and onClick set rtype as the user picks a preset or taps the free-text field,
 * and the confirm click validates rtype and the text before calling ApiWCK.Report and dismissing.
 * Builder passes itself to Report as the ApiWCK.NotLogin callback, and its Back forwards to the
 * caller's BackListener. create() must run before any listener fires, because it assigns the
 * dialog and every view field the listeners use.
 */
package com.gallalio.zuoke.wencheka.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds only a stored context to AlertDialog; all building and click handling lives in Builder.
 */
public class ReportAlertDialog extends AlertDialog {

    /**
     * Assigned only by the one-argument constructor, which is the one Builder.create uses.
     */
    private Context context;

    public ReportAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public ReportAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    public static class Builder implements View.OnClickListener,
            RadioGroup.OnCheckedChangeListener, ApiWCK.NotLogin {
        private TextView enter;
        private TextView dis;
        private RadioGroup report;
        private EditText other;
        private BackListener listener;
        private ViewGroup dialogReport;
        private ReportAlertDialog dialog;
        private String rtype = null;// report type sent to the server, "0" means a free-text reason
        private String description = null;
        private Activity context;
        /**
         * targetType and target are sent unchanged as target_type and target in every report
         * request this builder makes.
         */
        private String targetType;
        private String target;

        public Builder(Activity context, String targetType, String target, BackListener backListener) {
            this.context = context;
            this.targetType = targetType;
            this.target = target;
            this.listener = backListener;
        }

        /**
         * Builds and shows the report dialog.
         *
         * @return dialog
         */
        public ReportAlertDialog create() {
            dialog = new ReportAlertDialog(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout joins the dialog only through setView; the
            // four zero arguments remove the dialog's spacing around the view.
            View layout = inflater.inflate(R.layout.dialog_box, null);
            dialog.setView(layout, 0, 0, 0, 0);
            dialog.show();
            report = (RadioGroup) layout.findViewById(R.id.report);
            report.setOnCheckedChangeListener(this);
            other = (EditText) layout.findViewById(R.id.report_other);
            enter = (TextView) layout.findViewById(R.id.report_enter);
            dis = (TextView) layout.findViewById(R.id.report_dis);
            dialogReport = (ViewGroup) layout.findViewById(R.id.dialog_report);
            // Taps on the text field, confirm, cancel and the outer container all reach onClick;
            // the container has no case of its own and falls to the default branch, which hides
            // the keyboard.
            other.setOnClickListener(this);
            enter.setOnClickListener(this);
            dis.setOnClickListener(this);
            dialogReport.setOnClickListener(this);
            return dialog;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Choosing a preset reason hides the keyboard, since typing is only needed for the
            // free-text reason.
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
            // Each preset maps to a one-digit rtype from 1 to 6, and the log lines only record the
            // pick. Any other id, including the -1 sent when clearCheck empties the group, leaves
            // rtype as it was.
            switch (checkedId) {
                case R.id.report_ad:
                    rtype = String.valueOf(1);
                    Log.e("report", "\u5783\u573e\u8425\u9500");
                    break;
                case R.id.report_pornographic:
                    rtype = String.valueOf(2);
                    Log.e("report", "\u6deb\u79fd\u8272\u60c5");
                    break;
                case R.id.report_harmful:
                    rtype = String.valueOf(3);
                    Log.e("report", "\u6709\u5bb3\u4fe1\u606f");
                    break;
                case R.id.report_law:
                    rtype = String.valueOf(4);
                    Log.e("report", "\u8fdd\u6cd5\u4fe1\u606f");
                    break;
                case R.id.report_attack:
                    rtype = String.valueOf(5);
                    Log.e("report", "\u4eba\u8eab\u653b\u51fb");
                    break;
                case R.id.report_not_breakdown:
                    rtype = String.valueOf(6);
                    Log.e("report", "\u975e\u6c7d\u4fee\u95ee\u9898");
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            switch (v.getId()) {
                case R.id.report_other:
                    // The selection is cleared before rtype becomes "0", so the -1 callback that
                    // clearCheck triggers cannot overwrite the free-text choice.
                    report.clearCheck();
                    rtype = String.valueOf(0);
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    break;
                case R.id.report_enter:
                    // rtype stays null until a choice is made, and every value set in this class
                    // is one character, so any choice passes. With no choice, a toast is shown and
                    // the dialog stays open.
                    if (rtype != null && rtype.length() == 1 && !rtype.equals(" ")) {
                        Map<String, String> params = new HashMap<>();
                        params.put("target_type", targetType);
                        params.put("target", target);
                        params.put("rtype", rtype);
                        boolean canSend = true;
                        // A free-text reason must hold something other than whitespace. For
                        // example, "  \n" strips to "" and blocks sending, while " a b" strips to
                        // "ab" and passes; the unstripped text, run through
                        // Util.replaceRedundantSL, is what gets sent.
                        if (rtype.equals("0")) {
                            String otherText = other.getText().toString();
                            String strippedText = null;
                            if (otherText == null) {
                                strippedText = null;
                            } else {
                                strippedText = otherText.replaceAll("\\s*", "");
                            }
                            if (strippedText == null || strippedText.length() <= 0) {
                                canSend = false;
                                ToolToast.buildToast(context, "\u8bf7\u586b\u5199\u6b63\u786e\u7684\u4e3e\u62a5\u5185\u5bb9", 1000).show();
                            } else {
                                params.put("description", Util.replaceRedundantSL(otherText));
                                canSend = true;
                            }
                        }
                        // Sending and dismissing happen together and only after validation; a
                        // blank free-text reason leaves the dialog open so the user can type.
                        if (canSend) {
                            new ApiWCK(context).Report(params, this);
                            dialog.dismiss();
                        }
                    } else {
                        ToolToast.buildToast(context, "\u8bf7\u9009\u62e9\u4e00\u9879\u6216\u586b\u5199\u5176\u5b83\u539f\u56e0", 1000).show();
                    }
                    break;
                // Cancel closes the dialog without sending anything.
                case R.id.report_dis:
                    dialog.dismiss();
                    break;
                default:
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    break;
            }
        }

        @Override
        public void Back() {
            listener.onBack();
        }

        /**
         * Callback the caller supplies to react when a report attempt hits the not-logged-in case.
         */
        public interface BackListener {
            public void onBack();
        }
    }
}
