/*
 * Static helpers for flags kept in the default SharedPreferences (night mode, logout, login user
 * id, image loading off Wi-Fi, developer mode). It also formats server timestamps and highlighted
 * text, and provides small view and input-method helpers. The class holds no state of its own:
 * preference getters and setters meet only through shared key strings, so a setter and its getter
 * must use the same key. serverShow builds on serverToClientTime, and isLoadImg combines
 * getNetAddImgState with the Wi-Fi check.
 */
package com.gallalio.zuoke.wencheka.tools.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.PhoneNet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    /**
     * 返回是否为夜间模式 true：夜间 false：日间
     */
    public static boolean isNightModel(Context context) {
        // Defaults to day mode when the key was never written; HLine and HHLine read the same
        // "isNight" key directly.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("isNight", false);
    }

    /**
     * 判断传递进的userId是否为登录userId,如果传递进的为登录状态id,则返回true,否则false
     */
    public static boolean isLoginUser(Context context, String userId) {
        boolean isLoginUser = false;

        String loginUserId = getUserId(context);
        // A stored "0", which is also getUserId's default, means nobody is logged in, so the
        // result is false even when userId is "0".
        if (loginUserId != null && !loginUserId.equals("0")) {
            // A null userId gives false here.
            isLoginUser = loginUserId.equals(userId);
        }
        return isLoginUser;
    }

    /**
     * 获取loign userId
     */
    public static String getUserId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(BaseDrawerLayout.userId, "0");
    }

    /**
     * 记录退出状态
     */
    public static String setLogout(Context context, boolean status) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isLogout", status);
        // commit writes synchronously, so isLogout sees the new value as soon as this returns.
        editor.commit();
        // Returns the stored login user id, not the flag just written.
        return sp.getString(BaseDrawerLayout.userId, "0");
    }

    /**
     * 返回是否已退出登录
     */
    public static boolean isLogout(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("isLogout", false);
    }

    /**
     * 如果应用程序已经退到后台运行了就返回true，否则返回false
     */
    public static boolean isBackground(Context context) {
        boolean isRunBackground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // null when no process is listed; ThreadPool's polling thread calls this and must not fail here
        if (appProcesses == null) {
            return isRunBackground;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the entry whose process name equals the package name is checked, and the loop
            // stops there.
            if (appProcess.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_BACKGROUND counts; every other importance level returns false.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    isRunBackground = true;
                }
                break;
            }
        }
        return isRunBackground;
    }

    /**
     * 返回变高亮的文字
     */
    public static CharSequence emSpannable(String string, int color) {
        ArrayList<Integer> start = new ArrayList<>();
        ArrayList<Integer> end = new ArrayList<>();
        //得出<em>所在位置
        int startPosition = string.indexOf("<em>");
        // Each pass strips one <em> and the next </em> and records their positions in the stripped
        // text, so the spans line up with the final string. Example: "a<em>bc</em>d" gives start
        // 1, buff "abc</em>d", end 3, string "abcd", and the span colors "bc".
        while (startPosition >= 0) {
            //将<em>去掉
            String buff = string.substring(0, startPosition) + string.substring(startPosition + 4);
            //得到</em>所在位置
            int endPosition = buff.indexOf("</em>");
            // An <em> with no closing tag after it ends the loop; that <em> and any later ones
            // stay in the text as literal characters.
            if (endPosition < 0) {
                break;
            }
            // The <em> removal is kept only here, so the break above leaves string unchanged.
            string = buff;
            start.add(startPosition);
            end.add(endPosition);
            //截去</em>
            string = string.substring(0, endPosition) + string.substring(endPosition + 5);
            startPosition = string.indexOf("<em>");
        }
        //设置单个变高亮
        SpannableStringBuilder style = new SpannableStringBuilder(string);
        for (int i = 0; i < start.size(); i++) {
            // INCLUSIVE_EXCLUSIVE extends the color to text inserted at a span's start but not at
            // its end.
            style.setSpan(new ForegroundColorSpan(color),
                    start.get(i),
                    end.get(i),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    /**
     * 根据属性ID获取相应的值
     */
    public static int getAttrValue(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a reference attribute is followed to its final value; data is
        // that value's raw int, directly usable for color and integer attributes.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    /**
     * 检查是否为正确的手机号码
     */
    public static boolean isPhoneNum(String phoneNum) {
        boolean result = false;

        // phoneNum must not be null. The length and leading "1" test is a cheap filter before the
        // regex.
        if (phoneNum.length() == 11 && phoneNum.startsWith("1")) {
            // Requires 11 digits with a second digit of 3, 4, 5, 7 or 8, so "12345678901" fails.
            // With ^ and $, find acts as a full match.
            Pattern pm = Pattern.compile("^1[34578]{1}[0-9]{9}$");
            Matcher mm = pm.matcher(phoneNum);
            if (mm.find()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 决定网络图片是否加载
     */
    public static boolean isLoadImg(Context context) {
        // True on Wi-Fi whatever the setting; on other networks true only when the user enabled
        // it, which defaults to false.
        return getNetAddImgState(context) || PhoneNet.isWifi(context);
    }

    /**
     * 设置非wifi网络是否加载图片
     */
    public static void setNetAddImgState(Context context, boolean netAddImgState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("netAddImgState", netAddImgState);
        edit.commit();
    }

    /**
     * 获取非wifi网络是否加载图片
     */
    public static boolean getNetAddImgState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("netAddImgState", false);
    }

    /**
     * 控制开发模式
     */
    public static void setDevelopModel(Context context, boolean developModel) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("developModel", developModel);
        edit.commit();
    }

    /**
     * 获取开发状态
     */
    public static boolean getDevelopModel(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("developModel", false);
    }

    /**
     * 复制到剪贴板
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // content must not be null; leading and trailing whitespace is dropped before copying.
        cmb.setText(content.trim());
    }

    /**
     * 返回剪贴板内容
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String paste(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard has no text and gives "".
        CharSequence text = cmb.getText();
        return text == null ? "" : text.toString().trim();
    }

    /**
     * times is whole seconds as a decimal string. Unlike serverToClientTime, a parse failure here
     * is not caught and throws NumberFormatException.
     */
    public static String serverShow(String times) {
        String time = "";

        // Local calendar days are compared: today, yesterday and the day before get relative
        // labels. Other dates show the year only when it differs from the current year.
        SimpleDateFormat sdf;
        long cTime = System.currentTimeMillis();    //当前时间点
        // Appending "000" turns seconds into milliseconds, e.g. "1500000000" becomes
        // 1500000000000.
        long sTime = Long.parseLong(times + "000");
        // Adding the zone offset before dividing by 86,400,000 ms gives a local day number, so day
        // boundaries follow local midnight, not UTC.
        long cDay = (cTime + TimeZone.getDefault().getOffset(cTime)) / (24 * 60 * 60 * 1000L);
        long sDay = (sTime + TimeZone.getDefault().getOffset(sTime)) / (24 * 60 * 60 * 1000L);

        // Example: a stamp from 23:50 on the previous local day gives cDay - sDay of 1 and "昨天
        // 23:50". Future stamps give a negative difference and fall to default.
        switch ((int) (cDay - sDay)) {
            case 0:
                time = "今天 " + serverToClientTime(times, "HH:mm");
                break;
            case 1:
                time = "昨天 " + serverToClientTime(times, "HH:mm");
                break;
            case 2:
                time = "前天 " + serverToClientTime(times, "HH:mm");
                break;
            default:
                sdf = new SimpleDateFormat("yyyy");    //当前时间点
                int cYear = Integer.parseInt(sdf.format(new Date()));
                int sYear = Integer.parseInt(serverToClientTime(times, "yyyy"));
                // Only earlier years show the year; the current year and any future year use the
                // month-day form.
                if (cYear - sYear > 0) {
                    time = serverToClientTime(times, "yyyy年MM月dd日 HH:mm");
                } else {
                    time = serverToClientTime(times, "MM月dd日 HH:mm");
                }
        }

        return time;
    }

    public static String serverToClientTime(String times, String format) {
        String time;

        // Null passes through as null.
        if (times == null) {
            time = null;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            try {
                // Same seconds-to-milliseconds step as serverShow, formatted in the default time
                // zone.
                time = formatter.format(new Date(Long.parseLong(times + "000")));
            } catch (NumberFormatException e) {
                // Non-numeric input is returned unchanged instead of formatted.
                time = times;
            }
        }
        return time;
    }

    /**
     * 返回一条横线
     */
    public static View HLine(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        View line = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 0.5f));
        line.setLayoutParams(layoutParams);
        // Reads the same "isNight" key as isNightModel.
        if (sp.getBoolean("isNight", false)) {
            line.setBackgroundColor(context.getResources().getColor(R.color.night_line_color));
        } else {
            line.setBackgroundColor(context.getResources().getColor(R.color.day_line_color));
        }

        return line;
    }

    /**
     * 返回一条横线
     */
    public static View HLineDay(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        View line = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 0.5f));
        line.setLayoutParams(layoutParams);
        // Always the day color, whatever the night-mode setting.
        line.setBackgroundColor(context.getResources().getColor(R.color.day_line_color));

        return line;
    }

    /**
     * 返回一条竖线
     */
    public static View HHLine(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        View line = new View(context);
        // Width and height are swapped relative to HLine, giving a vertical 0.5 dp line that fills
        // the parent's height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
        line.setLayoutParams(layoutParams);
        if (sp.getBoolean("isNight", false)) {
            line.setBackgroundColor(context.getResources().getColor(R.color.night_line_color));
        } else {
            line.setBackgroundColor(context.getResources().getColor(R.color.day_line_color));
        }

        return line;
    }

    /**
     * 去除多余的空格，\t \n \f
     */
    public static String replaceRedundantSL(String string) {
        // Runs of two or more tabs or spaces become one space. Runs of two or more CR or LF
        // characters, or any form feeds, become one "\n". Example: "a\r\n\r\nb" becomes "a\nb",
        // and a lone "\r\n" also becomes "\n" because it is two characters, while a single "\n" is
        // kept.
        return string.replaceAll("[\t ]{2,}", " ").replaceAll("([\r\n]{2,}|[\f]+)", "\n");
    }

    /**
     * 返回是否显示了输入法
     */
    public static boolean isShowSoftKeyboard(Activity activity) {
        // Reads the soft-input state the window requests, masked to its state bits, rather than
        // whether a keyboard is actually on screen.
        return (activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
                == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    /**
     * 隐藏输入法
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Changes the window's requested soft-input mode instead of dismissing through
        // InputMethodManager.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * 显示输入法
     */
    public static void showSoftKeyboard(final Context ct, View view) {
        // Focus is requested first so the keyboard has a target when the delayed toggle runs.
        view.requestFocus();
        // This Handler binds to the calling thread's Looper, so the method must be called on such
        // a thread, normally the main thread.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current state, so calling this while the keyboard is
                // already showing hides it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 10);
    }
}
