/*
 * Runs the settings screen: it links rows to sub-screens, clears the disk cache behind a
 * confirmation dialog, toggles whether mobile data may load images and video, checks for an app
 * update and logs out. onCreate hides the loading view, then calls SettingInit, which finds views,
 * seeds the switch from Util and creates the LruDIskCache, before DataInit, which needs both the
 * cache and the version label. The version label's text doubles as state: the update-check branch
 * reads its prefix to choose between showing the update dialog and querying again. The handler
 * field carries the single message that resets the shown cache size after clearing.
 */
package com.gallalio.zuoke.wencheka.ui.person;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.LoginActivity;
import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.api.Update;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.dialog.DialogUpdata;
import com.gallalio.zuoke.wencheka.tools.dialog.MyDialog;
import com.gallalio.zuoke.wencheka.tools.mqtt.PushService;
import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.person.setting.SettingAboutActivity;
import com.gallalio.zuoke.wencheka.ui.person.setting.SettingChangePasswordActivity;
import com.gallalio.zuoke.wencheka.ui.person.setting.SettingFontActivity;
import com.gallalio.zuoke.wencheka.ui.person.setting.SettingInfoActivity;
import com.gallalio.zuoke.wencheka.widget.SlideSwitch;

public class PersonSettingActivity extends BaseToolbar implements View.OnClickListener,
                                                            SlideSwitch.SlideListener{
    private ViewGroup settingInfo,settingFont,cache,logout;
    private ViewGroup settingChangePassword,about,checkApp;
    private TextView version,cacheSize,netOn;
    private SlideSwitch netSwitch;
    /**
     * Created in SettingInit and read by DataInit and the clear-cache branch, so SettingInit must
     * run before either.
     */
    private LruDIskCache wckCache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();

        setContentView(R.layout.person_setting);
        SysApplication.getInstance().addActivity(this);

        /*****************************基类布局**************************/
        ActionBarInit(R.id.person_setting_toolbar,getString(R.string.ic_person_setting_grey));
        /***************************基类布局***************************/
        findViewById(R.id.loadView).setVisibility(View.GONE);
        SettingInit();
        DataInit();
    }

    private void SettingInit(){
        settingInfo = (ViewGroup) findViewById(R.id.setting_info);
        settingFont = (ViewGroup) findViewById(R.id.setting_font);
        cache = (ViewGroup) findViewById(R.id.clear_cache);
        cacheSize = (TextView) findViewById(R.id.cache_size);
        settingChangePassword = (ViewGroup) findViewById(R.id.setting_change_password);
        logout = (ViewGroup) findViewById(R.id.setting_logout);
        about = (ViewGroup)findViewById(R.id.setting_about);
        checkApp = (ViewGroup)findViewById(R.id.setting_check_app);
        version = (TextView)findViewById(R.id.setting_version);
        netOn = (TextView)findViewById(R.id.setting_net_on);
        netSwitch = (SlideSwitch)findViewById(R.id.net_switch);
        // The switch position and its label come from the stored preference, so the screen opens
        // showing the saved choice.
        boolean state = Util.getNetAddImgState(this);
        netSwitch.setState(state);
        if(state){
            netOn.setText("移动网络加载图片和视频");
        }else{
            netOn.setText("禁止移动网络加载图片和视频");
        }
        wckCache = LruDIskCache.create(this);

        settingInfo.setOnClickListener(this);
        settingFont.setOnClickListener(this);
        cache.setOnClickListener(this);
        settingChangePassword.setOnClickListener(this);
        logout.setOnClickListener(this);
        about.setOnClickListener(this);
        checkApp.setOnClickListener(this);
        netSwitch.setSlideListener(this);
    }

    private void DataInit(){
        // getCacheSize returns display text such as "0M"; the clear-cache branch compares against
        // that exact string.
        cacheSize.setText(wckCache.getCacheSize());

        // When isNewVersion() returns false the label announces the newer version in red; this
        // "有新版本" prefix is what the update-check click tests later.
        if(!Update.getInstance(this).isNewVersion()){
            version.setTextColor(Color.RED);
            version.setText("有新版本: "+Update.getInstance( this).getNewVersion());
        }else{
            // Otherwise the current version is shown in the night or day name colour, picked by
            // the "isNight" preference, defaulting to day.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            version.setText("当前版本: "+Update.getInstance(this).getCurrentVersion());
            version.setTextColor(this.getResources().getColor(sp.getBoolean("isNight", false) ?
                    R.color.night_name_color : R.color.day_name_color));
        }
    }

    /**
     * Shows the update dialog built by DialogUpdata; used both when an update is already known and
     * after a successful check.
     */
    private void dialog(){
        DialogUpdata.Builder builder=new DialogUpdata.Builder(PersonSettingActivity.this);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_info:
                ActivityCome(SettingInfoActivity.class);
                break;
            case R.id.setting_font:
                ActivityCome(SettingFontActivity.class);
                break;
            case R.id.clear_cache: {
                // The size is read at click time, so the message includes cache written since the
                // screen opened.
                String strSize = wckCache.getCacheSize();
                String msg;
                if(strSize.equals("0M")){
                    msg = "没有缓存!";
                }else{
                    msg = "是否清理缓存？"+"\n"+"当前缓存大小: " + strSize;
                }
                final MyDialog.Builder clearDialog = new MyDialog.Builder(PersonSettingActivity.this,"缓存清理",msg);
                clearDialog.create().show();
                // The listener is attached after show(); confirm reads the dialog's current text
                // to tell which stage the dialog is in.
                clearDialog.setccClickListener(new MyDialog.ccClickListener() {
                    @Override
                    public void confirm() {
                        String dialogContent = clearDialog.getContent();
                        // Buttons are hidden while deletion runs and shown again in finish(), so
                        // the same dialog cannot start a second clear midway.
                        clearDialog.setButtonGone();
                        // Only the initial question text starts a clear; if the dialog already
                        // says clearing finished or there was no cache, confirming just closes it.
                        if (!dialogContent.equals("缓存清理完成!") && !dialogContent.equals("没有缓存!")) {
                            wckCache.clearAllDiskCache(new FileOperation.deleteListener() {
                                @Override
                                public void onDelete(String path) {
                                    // Each deleted path is shown with the size still left, giving
                                    // live progress inside the dialog.
                                    String strSize = wckCache.getCacheSize();
                                    String deleteMsg = "剩余缓存大小: " + strSize + "\n" + path;
                                    clearDialog.setContent(deleteMsg);
                                }

                                @Override
                                public void finish() {
                                    clearDialog.setContent("缓存清理完成!");
                                    clearDialog.setButtonVisible();
                                    // Message 0 makes handler set the screen's size label to "0M",
                                    // matching the empty-cache text checked above.
                                    handler.sendEmptyMessage(0);
                                }
                            });
                        } else {
                            clearDialog.cancel();
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                }break;
            case R.id.setting_change_password:
                ActivityCome(SettingChangePasswordActivity.class);
                break;
            case R.id.setting_logout:{
                //**********************注销********************************//
                new ApiWCK(PersonSettingActivity.this) {
                    @Override
                    public void LogoutResponse() {
                        VolleyQueueCookie.clearCookie();
                    }

                    @Override
                    public void VolleyError() {
                        VolleyQueueCookie.clearCookie();
                    }
                }.Logout();
                // These steps run right after the request is sent, without waiting for its result:
                // stop the push service, store the logged-out flag, open LoginActivity, then call
                // SysApplication exit().
                PushService.actionStop(this);                               //退出消息推送服务
                Util.setLogout(this,true);
                ActivityCome(LoginActivity.class);
                SysApplication.getInstance().exit();
                 }break;
            case R.id.setting_about:
                ActivityCome(SettingAboutActivity.class);
                break;
            case R.id.setting_check_app:
                // The label text is the only record of a found update: with the prefix the dialog
                // opens at once, otherwise a check runs behind the loading view.
                if(version.getText().toString().startsWith("有新版本")){
                    dialog();
                }else{
                    findViewById(R.id.loadView).setVisibility(View.VISIBLE);
                    Update.getInstance(this).checkVersionWithListening(new Update.checkVersionListening() {
                        @Override
                        public void success() {
                            // Success writes the same red prefix DataInit uses, so the next click
                            // goes straight to the dialog.
                            version.setTextColor(Color.RED);
                            version.setText("有新版本: "+Update.getInstance(PersonSettingActivity.this).getNewVersion());
                            findViewById(R.id.loadView).setVisibility(View.GONE);
                            dialog();
                        }
                        @Override
                        public void failed() {
                            // On failure only the loading view is hidden; the label keeps showing
                            // the current version.
                            findViewById(R.id.loadView).setVisibility(View.GONE);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void open() {
        netOn.setText("移动网络加载图片和视频");
        Util.setNetAddImgState(this,true);

    }

    @Override
    public void close() {
        // Called when the switch is turned off; stores false so the next SettingInit opens with
        // the switch off.
        netOn.setText("禁止移动网络加载图片和视频");
        Util.setNetAddImgState(this,false);
    }

    /**
     * Handles only message 0 from the cache-clearing finish callback; any other code falls through
     * to the default Handler behaviour.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    cacheSize.setText("0M");
                    break;
                default:
                    super.handleMessage(msg);
                    break;

            }
        }
    };
}
