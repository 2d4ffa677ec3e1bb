/*
 * Holds the string keys and platform credentials used by the share dialog and the QQ, WeChat and
 * Weibo share screens. It also holds one static Tencent instance that callers create on demand
 * through setTencent, and that the Qzone path releases and clears again after each share.
 */
package com.gallalio.zuoke.wencheka.share;

import android.app.Activity;

import com.tencent.tauth.Tencent;

public class AppConstants {

    public final static  String WX_RESULT = "result";

    public final static  String WX_ACTION = "action";

    public final static  String WX_ACTION_INVITE = "invite";

    public final static  String WX_RESULT_CODE = "ret";

    public final static  String WX_RESULT_MSG = "msg";

    /**
     * 请替换成自己应用的appid。
     */
    /**微信APPID*/
    public final static  String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 分享内容的标识
     * */
    public static class Share_Type{
        /**
         * These values are matched literally. Gidedalog's hashMap.get("targeurl") and
         * QQShareActivity's bundle.getString("targeurl") depend on these exact strings, so a
         * changed value must change at every reader too.
         */
        public final static String Share_Type= "sharetype";
        public final static String TITLE= "title";
        public final static String DESCRIPTION= "description";
        public final static String TARGE_URL= "targeurl";
        public final static String IMG_URL= "imgurl";
        public final static String VIDEO_URL= "vidoeurl";
        /**
         * Share kinds are held as the strings "0" to "3" rather than ints, so readers compare them
         * with equals. For example, Share_Type.IMG.equals(sharetype) is true only when sharetype
         * is "1".
         */
        public final static String WEBPAGE = String.valueOf(0);
        public final static String IMG = String.valueOf(1);
        public final static String VIDEO = String.valueOf(2);
        public final static String TEXT = String.valueOf(3);
    }

    /**
     * 微信展示消息分享的要分享的数据（title和缩略图）
     * */
    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
        }

    /**
     * 腾讯添加常量
     */
    public static Tencent mTencent;
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";//腾讯appid
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";//腾讯key

    //新浪添加常量
    public static final String Sina_APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String REDIRECT_URL = "http://www.sina.com";
    public static final String SCOPE = "";

    /**
     * Replaces mTencent with a new instance bound to the given activity. Callers check for null
     * before calling this, so it runs on first use and again after the Qzone branch has released
     * the instance and set it to null.
     */
    public static void setTencent(Activity context) {
        mTencent = Tencent.createInstance(QQ_APP_ID, context);
    }
}
