/*
 * Uses the same token-caching upload scheme as the image uploader, but for video. Its own static
 * server, token and configs are cached separately, so an image token and a video token expire
 * independently. The constructor reuses the cached token while CheckToken finds it fresh;
 * otherwise it posts a fetch with type "video". Either way the subclass gets GetServerToken and
 * then calls UploadVideo, which leaves reply handling to the listener passed in.
 */
package com.gallalio.zuoke.wencheka.api;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.android.volley.VolleyError;
import com.gallalio.zuoke.wencheka.tools.request.DataRequest;
import com.gallalio.zuoke.wencheka.tools.request.PostUploadVideoJsonObjectRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiUploadVideo {
    private static String server = null;
    private static String token = null;
    /**
     * One map shared by all instances; each fetch overwrites "maxSize" with an Integer and "types"
     * with a List of Strings taken from the reply's configs.
     */
    private static Map<String,Object> configs = new HashMap<String, Object>();
    private int toastTime = 1000;
    private static int hour;
    private static int minute;
    private static int targetHour;
    private static int targetMinute;
    private static int day;
    private int saveHour=0;
    private int saveMinute=30;
    private int reduceMinute=5;
    private Context context;
    private String fileName="file_upload";
    private String uploadTag = "upload";
    public ApiUploadVideo(Context context,boolean getUploadServer){
        this.context=context;

        // Passing true for getUploadServer forces a new fetch even while the cached token is still
        // valid.
        if(CheckToken()&&!getUploadServer){
            Map<String,String> params=new HashMap<String, String>();
            params.put("token",token);
            GetServerToken(server,params,configs);
        }else {
            GetUploadServer();
            Log.e("ApiUploadVideo","server is null");
        }

    }
    public abstract void GetServerToken(String server ,Map<String,String> params, Map<String,Object> configs);

//    视频上传返回结果
    public void GetResult(Map<String, String> params,JSONObject result){

    }

//    获取上传 ／ 更新 所需要的Server ／ Token
    private void GetUploadServer() {
        Map<String, String> params=new HashMap<String, String>();
        params.put("type","video");
        String url = new WCKCustom().linkPostUrl(WCKCustom.getUploadServer);
        new DataRequest(DataRequest.Mthod.JsonPost, url, uploadTag,params) {
            @Override
            protected void JsonData(JSONObject response) {
                Log.v("getUploadServer", response.toString());
                try {
                    switch (response.getInt("resp_code")) {
                        case 0:
                            server=response.getString("server");
                            token=response.getString("token");
                            Map<String,String> params=new HashMap<String, String>();
                            params.put("token",token);
                            JSONObject jsonObject = response.getJSONObject("configs");
                            int maxSize=jsonObject.getInt("maxSize");
                            configs.put("maxSize",maxSize);
                            JSONArray jsonArray=jsonObject.getJSONArray("types");
                            List<String> types=new ArrayList<String>();
                            // Each entry of the types array is stored in its string form, whatever
                            // its JSON type.
                            for(int i=0;i<jsonArray.length();i++){
                                types.add(jsonArray.get(i).toString());
                            }
                            configs.put("types",types);
                            GetServerToken(server,params,configs);
                            // The expiry is set only after a fetch with resp_code 0, and only
                            // after the subclass callback has run.
                            saveRequestTargetTime();
                            break;
                        default:
                            UploadError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("getUploadServer",e.toString());
                    UploadError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                UploadError();
            }
        };
    }

    public abstract void UploadError();

//    上传单个视频
    public void UploadVideo(String url, Map<String, String> params, File file, PostUploadVideoJsonObjectRequest.UploadVideoListener uploadListener){
        // Builds the upload request directly with the single-file field name; handling of the
        // reply is left to uploadListener.
        new PostUploadVideoJsonObjectRequest(url,fileName,file,params,uploadListener);
    }


//    保存服务器返回的token的目标时间
    private void saveRequestTargetTime(){
        Time time=new Time();
        time.setToNow();
        hour=time.hour;
        minute=time.minute;
        day=Time.getJulianDay(time.toMillis(false),time.gmtoff);
        // Example: a fetch at 10:58 gives 58+30-5=83, so the target becomes 11:23.
        int sumMinute=minute+saveMinute-reduceMinute;
        if(sumMinute>=60){
            targetHour=hour+saveHour+1;
            targetMinute=sumMinute-60;
        }else {
            targetHour=hour+saveHour;
            targetMinute=sumMinute;
        }
    }

//    用于校验token是否过期
    private Boolean CheckToken(){
        Time time=new Time();
        time.setToNow();
        // Hours count from the midnight of the fetch day, so a target past 23 is reached after
        // midnight and a token fetched on an earlier day has expired.
        int currentHour=time.hour+(Time.getJulianDay(time.toMillis(false),time.gmtoff)-day)*24;
        int currentMinute=time.minute;
        if(currentHour<=targetHour){
            if(currentHour!=targetHour||currentMinute<targetMinute){
                return true;
            }else {
                server=null;
                token=null;
                return false;
            }
        }else {
            server=null;
            token=null;
            return false;
        }
    }
}
