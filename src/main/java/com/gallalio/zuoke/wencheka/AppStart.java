/*
 * Decides which screen follows the launch screen and starts start-up work in the background.
 * onCreate clears the redirect flag kept in the default preferences. firstUseApp then sends a
 * first run to GuideActivity, or goes on to availableNet, which picks LoginActivity, a server
 * login check or HelpActivity. Every move goes through redirectToMainOrlogin, which lets only the
 * first redirect of a launch through, so a seven-second timer can open HelpActivity if the login
 * check has not answered. When online, firstUseNet uploads saved error files, requests the brand
 * list and, until it first succeeds, registers the device; the device id it stores in the
 * WenchekaPushService preferences is what connectMQTT polls for before starting PushService.
 */
package com.gallalio.zuoke.wencheka;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.api.ThreadPool;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.gallalio.zuoke.wencheka.base.PhoneNet;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.mqtt.PushService;
import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.HelpActivity;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen: sends the user to the guide, login or help screen, and starts device
 * registration, error upload, the brand logo cache and the push service in the background.
 */
public class AppStart extends Activity {

    private View view;
    /**
     * Preference key that defaults to true and is set to false on the first launch, so
     * GuideActivity is shown only once.
     */
    private String isFirstStart = "isFirstStart";
    /**
     * Preference key that stays true until device registration answers, so registration is tried
     * again on each online launch until then.
     */
    private String isFirstUseNet = "isFirstUseNet";
    /**
     * Preference key for whether this launch has already redirected, not for the login state;
     * onCreate resets it to false.
     */
    private String  isLogin = "isLogin";
    /**
     * Runs the device id polling, the fallback timer and the error upload off the main thread.
     */
    private ThreadPool threadPool;

   	 
   	@Override 
   	public void onCreate(Bundle savedInstanceState) {
   		
   		super.onCreate(savedInstanceState);
        Log.e("AppStart", "AppStart");
        ToolToast.buildToast(this,"CheckLogin",Toast.LENGTH_SHORT);


   		SysApplication.getInstance().addActivity(this);
        view = View.inflate(this, R.layout.app_start, null);

   		threadPool = new ThreadPool(this);

        // Clears the flag left by an earlier launch before anything can redirect, because
        // firstUseApp below may redirect at once.
        setRedirected(false);
        // firstUseNet runs whatever firstUseApp decided, so uploads and registration also happen
        // on the first launch that shows the guide.
        firstUseApp();
        firstUseNet();
   	}
    
    //check login
    private void CheckLogin(){

        Map<String,String> params = new HashMap<String, String>();
        params.put("need_composite", String.valueOf(0));
        params.put("need_user", String.valueOf(1));

        ToolToast.buildToast(this,"CheckLogin",Toast.LENGTH_SHORT);

        new ApiWCK(this){
            @Override
            public void isLoginResponse(JSONObject response) {
                try {
                    // Only resp_code 0 is taken as logged in: the avatar URLs, user id and nick
                    // name are cached under the BaseDrawerLayout keys, the push service is started
                    // and HelpActivity follows; any other code goes to LoginActivity.
                    if (response.getInt("resp_code") == 0){
                        JSONObject user = response.getJSONObject("user");
                        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor e = p.edit();
                        if (!user.isNull("avatar")){
                            JSONObject avatar = user.getJSONObject("avatar");
                            e.putString(BaseDrawerLayout.headerImgBig, avatar.getString("big"));
                            e.putString(BaseDrawerLayout.headerImgMiddle, avatar.getString("middle"));
                            e.putString(BaseDrawerLayout.headerImgSmall, avatar.getString("small"));
                        }else{
                            // With no avatar the three keys are written as null, so pictures
                            // cached for an earlier user are overwritten.
                            e.putString(BaseDrawerLayout.headerImgBig,null);
                            e.putString(BaseDrawerLayout.headerImgMiddle,null);
                            e.putString(BaseDrawerLayout.headerImgSmall,null);
                        }
                        e.putString(BaseDrawerLayout.userId,user.getString("user_id"));
                        e.putString(BaseDrawerLayout.userNickName,user.getString("nick_name"));
                        e.commit();
                        //start push service
                        connectMQTT();
                        redirectToMainOrlogin(HelpActivity.class);
                    }else{
                        redirectToMainOrlogin(LoginActivity.class);
                    }
                } catch (JSONException e) {
                    // A response that cannot be read as expected is treated like a failed login.
                    redirectToMainOrlogin(LoginActivity.class);
                    e.printStackTrace();
                }
            }

            @Override
            public void VolleyError() {
                // A network error still lets the user into HelpActivity rather than the login
                // screen.
                redirectToMainOrlogin(HelpActivity.class);
            }
        }.isLogin(params);
    }
    
    //connect MQTT
    private void connectMQTT(){

        // The same preferences file that RegistDeviceResponse in firstUseNet writes the device id
        // to.
        final SharedPreferences p = getSharedPreferences("WenchekaPushService", Context.MODE_PRIVATE);

        // Polls every 100 ms, at most 60 times (about 6 seconds), for a non-empty device id and
        // starts PushService once it appears; if none shows up in time the task ends without
        // starting it. An interrupted sleep is not counted, because count is decremented only
        // after sleep returns.
        threadPool.addHighPriorityTask(new Runnable() {
            boolean flag = true;
            int count = 60;

            @Override
            public void run() {
                while (flag){
                    if (count<= 0){
                       return;
                    }
                    Log.i("check deviceId", count+" deviceId");
                    try {
                        Thread.sleep(100);
                        count--;
                        String deviceId = p.getString("deviceID",null);
                        if (deviceId != null && deviceId.length() > 0){
                            PushService.actionStart(getApplicationContext());
                            flag = false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    //First Use app
    private void firstUseApp(){
    	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);

        Log.e("firstUseApp", "firstUseApp");
    	// A missing key counts as a first start, so a fresh install shows the guide.
    	if(p.getBoolean(isFirstStart, true)){
            Log.i("isFirst", "isFirstStart");
    		SharedPreferences.Editor e = p.edit();
    		e.putBoolean(isFirstStart, false);
            e.commit();
            // On the first launch the guide replaces the login check; availableNet is not called.
            redirectToMainOrlogin(GuideActivity.class);
    	}else{
            Log.i("isFirst", "not isFirstStart");
            availableNet();
    	}
    }

    //First use of the network
    private void firstUseNet(){
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a network none of the uploads or registration run, and isFirstUseNet keeps its
        // value for a later launch.
        if (PhoneNet.isNetworkAvailable(this)){
            //feedback error
            FeedBackError();
            // cache the brand logos, in the size the network type allows
            new ApiWCK(this).BrandList();

            if(p.getBoolean(isFirstUseNet, true)){
                Log.i("isFirst", "isFirstUseNet");
                //post device information to server,get device id for push
                new ApiWCK(this){
                    @Override
                    public void RegistDeviceResponse(String deviceId) {
                        Log.i("deviceId",deviceId);
                        SharedPreferences.Editor e = p.edit();
                        e.putBoolean(isFirstUseNet, false);
                        e.commit();
                        SharedPreferences.Editor ePush = getSharedPreferences("WenchekaPushService", Context.MODE_PRIVATE).edit();
                        ePush.putString("deviceID", deviceId);
                        ePush.commit();
                    }
                }.RegistDevice(phoneInfo());

            }else{
                Log.i("isFirst", "not isFirstUseNet");
            }
        }
    }
    //set the redirect flag
    private void setRedirected(boolean redirected){
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean(isLogin, redirected);
        // commit writes synchronously, so a later read in redirectToMainOrlogin, even on a pool
        // thread, sees the new value.
        e.commit();
    }
    
    //if there are some available net
    private void availableNet(){
        // A missing cookie or a logged-out state goes straight to LoginActivity, without looking
        // at the network.
        if(VolleyQueueCookie.getCookie() == null || Util.isLogout(this)){
            redirectToMainOrlogin(LoginActivity.class);
            return;
        }
    	if(PhoneNet.isNetworkAvailable(this)){
            // The login check and the seven-second fallback timer start together; whichever
            // redirects first wins.
            CheckLogin();
            getLocationAndLoginTime();
    	}else{
            // Offline with a saved session, the user is let into HelpActivity.
            redirectToMainOrlogin(HelpActivity.class);
    	}
    }
    
    //feedback error
    private void FeedBackError(){
        threadPool.addHighPriorityTask(new Runnable() {
            @Override
            public void run() {
                // Error reports are read from tmp under the cache path, which may be a single file
                // or a folder of files.
                String path = FileOperation.getCachePath(AppStart.this) + File.separator + "tmp";
                final File file = new File(path);
                if (FileOperation.isFileExist(file)){
                    JSONArray jsonArray = new JSONArray();
                    try {
                       if(file.isFile()){
                           // Each report becomes an object whose attach is the file's text decoded
                           // as UTF-8 and whose time_stamp is the file name; a folder with two
                           // files gives a two-element array.
                           JSONObject jsonObject = new JSONObject();
                           jsonObject.put("attach", new String(FileOperation.getByteArray(file), "utf-8"));
                           jsonObject.put("time_stamp", file.getName());
                           jsonArray.put(jsonObject);
                       }else if(file.isDirectory()){
                           File[] files = file.listFiles();
                           if (files == null || files.length == 0){
                               // An empty or unreadable folder is deleted and nothing is sent.
                               file.delete();
                           } else {
                               for (File f: files) {
                                   JSONObject jsonObject = new JSONObject();
                                   jsonObject.put("attach", new String(FileOperation.getByteArray(f), "utf-8"));
                                   jsonObject.put("time_stamp", f.getName());
                                   jsonArray.put(jsonObject);
                               }
                           }
                       }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only a non-empty array is posted, with the current user id and the stored
                    // device id, or "0" if registration has not answered yet.
                    if (jsonArray.length() > 0){
                       final SharedPreferences p = getSharedPreferences("WenchekaPushService", Context.MODE_PRIVATE);
                       Map<String, String> params = new HashMap<String, String>();
                        params.put("system_error",jsonArray.toString());
                        params.put("user_id",Util.getUserId(AppStart.this));
                        params.put("device_id",p.getString("deviceID","0"));
                        new ApiWCK(AppStart.this){

                            @Override
                            public void FeedbackResponse() {
                                // The reports are handed to FileOperation.deleteFile only after
                                // the server answers; on a network error the empty VolleyError
                                // leaves them in place for the next launch.
                                FileOperation.deleteFile(file);
                            }

                            @Override
                            public void VolleyError() {

                            }
                        }.Feedback(params);
                    }
                }
            }
        });
    }

    /**
     * Display.getRealSize exists from API 17, the level this annotation names.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Map<String,String> phoneInfo(){
        String phoneInfo = "";
        //get phone brand
        String brand = Build.BRAND;
        phoneInfo = phoneInfo + ",\n BRAND: " + brand;
        // When BRAND is empty or "unknown", MANUFACTURER is used as the brand instead.
        if(brand.length() <= 0 || brand == null || brand.equals("unknown")){
            brand = Build.MANUFACTURER;
            phoneInfo = phoneInfo + ",\n MANUFACTURER: " + brand;
        }
        //get phone model
        String model = Build.MODEL;
        phoneInfo = phoneInfo + ",\n MODEL: " + model;
        //get system version
        String sysVersion = Build.VERSION.RELEASE;
        phoneInfo = phoneInfo + ",\n VERSION.RELEASE: " + sysVersion;
        //get screen size
        Point realSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(realSize);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        phoneInfo  = phoneInfo + ",\n dm3: " + metrics;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        phoneInfo = phoneInfo + ",\n width: " + width;
        phoneInfo = phoneInfo + ",\n height: " + height;
        //get deviceId
        String deviceId = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Empty or "unknown" text values are sent as "unknown" and non-positive sizes as -1, so
        // every key in the returned map gets a value.
        if (deviceId == null || deviceId.length() <= 0 || deviceId.equals("unknown")){
            deviceId = "unknown";
        }
        if (brand.length() <= 0 || brand == null || brand.equals("unknown")){
            brand = "unknown";
        }
        if (model.length() <= 0 || model == null || model.equals("unknown")){
            model = "unknown";
        }
        if (sysVersion.length() <= 0 || sysVersion == null || sysVersion.equals("unknown")){
            sysVersion = "unknown";
        }
        if (width <=0){
            width = -1;
        }if(height<=0){
            height = -1;
        }

        Map<String,String> params = new HashMap<String, String>();
        params.put("serial_num",deviceId);
        params.put("type", Integer.toString(1));
        params.put("system", Integer.toString(1));
        params.put("brand",brand);
        params.put("model",model);
        params.put("system_version",sysVersion);
        params.put("screen_width", Integer.toString(width));
        params.put("screen_height", Integer.toString(height));
        return  params;
    }

    //wait a few seconds, then go to HelpActivity if no redirect has happened yet
    private void getLocationAndLoginTime() {
        // Sleeps seven times for one second, about 7 seconds in all, then opens HelpActivity if
        // nothing has redirected by then.
        threadPool.addHighPriorityTask(new Runnable() {
            boolean flag = true;
            int count = 7;

            @Override
            public void run() {
                while (flag){
                    if (count<= 0){
                        break;
                    }
                    Log.i("location", count+"addr");
                    try {
                        Thread.sleep(1000);
                        count--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(AppStart.this);
                // This unlocked read only skips needless calls; redirectToMainOrlogin checks the
                // flag again under its lock.
                if (!p.getBoolean(isLogin,false)){
                    redirectToMainOrlogin(HelpActivity.class);
                }
            }
        });
    }

    /**
     * Only the first redirect of a launch goes ahead, so the timer in getLocationAndLoginTime and a
     * late login check answer do not both open a screen. Sets the flag after starting the next one.
     */
    private synchronized void redirectToMainOrlogin(Class c){
        // The method is synchronized on this activity, so the check and setRedirected cannot
        // interleave between the timer on the pool thread and the login callbacks.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(isLogin, false)) {
            return;
        }
        redirectTo(c);
    	setRedirected(true);
    }
    
    private void redirectTo(Class c) {
		Intent redirectIntent = new Intent(this,c);
		startActivity(redirectIntent);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Finishing once another screen covers this one keeps the launch screen out of the back
		// stack.
		finish();
	}
	

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key down is reported as unhandled without calling Activity.onKeyDown.
        return false;
    }
}
