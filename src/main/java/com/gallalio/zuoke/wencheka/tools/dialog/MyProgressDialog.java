/*
 * Shows a dialog that the user cannot dismiss, with a round progress bar, a percentage, an "n/m"
 * counter and a message, all from the dialog_progess_count layout inflated in the constructor.
 * Each setter stores its value in a field and posts a numbered message to the handler. The handler
 * then copies that field into the matching view, so the views change on the thread the handler is
 * bound to. Call show() to display the dialog and cancle() to close it.
 */
package com.gallalio.zuoke.wencheka.tools.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.widget.RoundProgressBar;

/**
 * 带进度的Dialog对话框
 */
public class MyProgressDialog {
    private LayoutInflater inflater = null;
    private Dialog Mydialog;
    private UploadListener uploadListener = null;
    private long max = 0;
    private long current = 0;

    /**
     * Drives the "currentCount/maxCount" text in pd_text, separately from the max/current pair
     * that feeds the bar and the percentage.
     */
    private int maxCount = 0;
    private int currentCount = 0;
    /**
     * 取消上传接口
     */
    public interface UploadListener {
        void consucess();

        void cancelfiled();
    }

    /**
     * Reaches the message view only through setMessage; until then the view shows whatever the
     * layout holds.
     */
    private String message = "正在操作,请耐心等待...";

    public MyProgressDialog(Activity context) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_progess_count, null);
        view.setBackgroundColor(context.getResources().getColor(R.color.nocolor));

        pd_text = (TextView) view.findViewById(R.id.img_t);
        pd_percent = (TextView) view.findViewById(R.id.pd_percent);
        pd_msg = (TextView) view.findViewById(R.id.msg);
        mRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);

        Mydialog = new Dialog(context);
        Mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Mydialog.setContentView(view);
        // With both flags off, neither the back key nor a touch outside closes it; only cancle()
        // does.
        Mydialog.setCancelable(false);// 设置用户不可以手动取消对话框
        Mydialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 展示提示框
     */
    public void show() {
        if (Mydialog != null)
            Mydialog.show();
    }

    /**
     * 设置监听
     *
     * @param uploadListener
     */
    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * 设置进度条最大值
     *
     * @param max
     */
    public void setMax(long max) {
        this.max = max;
        // Code 0 makes the handler copy max into the progress bar.
        handler.sendEmptyMessage(0);
    }

    public long getMax() {
        return max;
    }

    /**
     * 设置进度值
     *
     * @param current
     */
    public void setCurrent(long current) {
        // A max of zero or less is replaced by current (at least 1), so the percentage never
        // divides by zero; e.g. max 0 and current 0 become max 1 and current 1, shown as 100%.
        if (max <= 0) {
            if (current <= 0)
                current = 1;
            max = current;
            handler.sendEmptyMessage(0);
        }
        this.current = current;
        handler.sendEmptyMessage(1);
    }

    public long getCurrent() {
        return current;
    }

    public void setMaxCount(int maxCount) {
        // Posts no message, so the counter text changes only at the next setCurrentCount.
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setCurrentCount(int currentCount) {
        // With no total set, the counter adopts the current value; e.g. setCurrentCount(3) shows
        // "3/3".
        if (maxCount <= 0)
            maxCount = currentCount;
        this.currentCount = currentCount;
        handler.sendEmptyMessage(2);
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setMessage(String message) {
        this.message = message;
        handler.sendEmptyMessage(3);
    }

    public void setCountGone() {
        handler.sendEmptyMessage(4);
    }
    public void setCountVisible() {
        handler.sendEmptyMessage(5);
    }
    /**
     * Built without a Looper argument, so it binds to the thread that constructs this object.
     * Fields are read when a message is handled, not when it is posted, so several quick setter
     * calls show the latest values. Codes: 0 max, 1 progress and percent, 2 counter, 3 message, 4
     * hide counter, 5 show counter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mRoundProgressBar.setMax(max);
                    break;
                case 1:
                    mRoundProgressBar.setProgress(current);
                    // Long division truncates; e.g. current 50 of max 200 gives 25%, and 1 of 3
                    // gives 33%.
                    pd_percent.setText(current * 100 / max + "%");
                    break;
                case 2:
                    pd_text.setText(currentCount + "/" + maxCount);
                    break;
                case 3:
                    pd_msg.setText(message);
                    break;
                case 4:
                    pd_text.setVisibility(View.GONE);
                    break;
                case 5:
                    pd_text.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    private TextView pd_text;// 计数显示
    private TextView pd_percent;
    private TextView pd_msg;
    private RoundProgressBar mRoundProgressBar;

    /**
     * 取消进度框
     */
    public void cancle() {
        Mydialog.dismiss();
    }

}
