/*
 * Gets an upload server and token from the backend, caches them in static fields shared by every
 * instance of this class, and uses them to upload one or several image files or to set a new
 * avatar. The constructor either reuses a cached token that CheckToken finds still fresh or
 * fetches a new one. In both cases the subclass receives the server, a params map holding the
 * token, and the configs through GetServerToken, and starts its uploads from there. Replies with
 * resp_code 0 go to the GetResult or GetResults hooks, and failures go to UploadError.
 */
package com.gallalio.zuoke.wencheka.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import com.android.volley.VolleyError;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.tools.request.DataRequest;
import com.gallalio.zuoke.wencheka.tools.request.PostUploadJsonObjectRequest;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiUploadImg {
    /**
     * The cached server, token and configs last for the process and are cleared by CheckToken once
     * the target time has passed.
     */
    private static String server = null;
    private static String token = null;
    private static JSONObject configs = null;
    private int toastTime = 1000;
    private static int hour;
    private static int minute;
    /**
     * Target time of the cached token, in hours counted from the midnight of day, so it can exceed
     * 23.
     */
    private static int targetHour;
    private static int targetMinute;
    /**
     * Julian day of the last fetch. It is 0 before any fetch, which makes CheckToken's hour count
     * huge and forces the first instance to fetch.
     */
    private static int day;
    private int saveHour = 0;
    private int saveMinute = 30;
    private int reduceMinute = 5;
    private Context context;
    private String fileName = "file_upload";
    private String fileNames = "file_upload[]";
    private String uploadTag = "upload";
    private String uploadTags = "uploads";

    public ApiUploadImg(Context context, boolean getUploadServer) {
        this.context = context;

        // Passing true for getUploadServer forces a fresh fetch even when the cached token is
        // still valid. On the cached path GetServerToken runs from inside the constructor, before
        // a subclass's own field initializers have run.
        if (CheckToken() && !getUploadServer) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            GetServerToken(server, params, configs);
        } else {
            GetUploadServer();
            Log.e("ApiUploadImg", "server is null");
        }

    }

    /**
     * Called with the upload server, a params map already holding the token, and the configs
     * object from the fetch reply.
     */
    public abstract void GetServerToken(String server, Map<String, String> params, JSONObject configs);

    //    单个图片上传返回结果
    public void GetResult(Map<String, String> params, JSONObject result) {

    }

    //    获取上传 ／ 更新 所需要的Server ／ Token
    private void GetUploadServer() {
        // The request built here reports back through JsonData or Error; only a resp_code of 0
        // stores the new server, token and configs.
        String url = new WCKCustom().linkPostUrl(WCKCustom.getUploadServer);
        new DataRequest(DataRequest.Mthod.JsonPost, url, uploadTag, null) {
            @Override
            protected void JsonData(JSONObject response) {
                Log.v("getUploadServer", "request success");
                try {
                    switch (response.getInt("resp_code")) {
                        case 0:
                            server = response.getString("server");
                            token = response.getString("token");
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("token", token);
                            configs = response.getJSONObject("configs");
                            GetServerToken(server, params, configs);
                            // The expiry is set only after a successful fetch, after the subclass
                            // callback has run.
                            saveRequestTargetTime();
                            break;
                        default:
                            UploadError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("getUploadServer", e.toString());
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

    //    上传单个图片
    public void UploadImg(String url, final Map<String, String> params, File file, final PostUploadJsonObjectRequest.UploadListener uploadListener) {
        // The file's name serves as the request tag, and the caller's params are sent with the
        // file under the single-file field name.
        new DataRequest(url, file.getName(), params, fileName, file, uploadListener) {
            @Override
            protected void JsonData(JSONObject response) {
                Log.v("UploadImg", "request success");
                try {
                    switch (response.getInt("resp_code")) {
                        case 0:
                            JSONArray results = response.getJSONArray("result");
                            // Only the first result is read, because a single file was sent.
                            JSONObject result = results.getJSONObject(0);
                            JSONObject save = result.getJSONObject("save");
                            String file_id = save.getString("file_id");
                            // file_id is written into the caller's own params map, so the map
                            // passed to GetResult, and the one the caller holds, both carry it.
                            params.put("file_id", file_id);
                            GetResult(params, result);
                            break;
                        default:
                            UploadError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("UploadImg", e.toString());
                    UploadError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                UploadError();
            }
        };
    }

    //    多个图片上传返回结果
    public void GetResults(Map<String, String> params, JSONArray results) {

    }

    //    上传多个图片
    public void UploadImg(String url, final Map<String, String> params, List<File> files, final PostUploadJsonObjectRequest.UploadListener uploadListener) {
        // All files go in a single request under one shared tag and the batch field name.
        new DataRequest(url, uploadTags, params, fileNames, files, uploadListener) {
            @Override
            protected void JsonData(JSONObject response) {
                Log.v("UploadImg", response.toString());
                try {
                    switch (response.getInt("resp_code")) {
                        case 0:
                            JSONArray results = response.getJSONArray("result");
                            GetResults(params, results);
                            break;
                        // -1 and any other non-zero code only show a toast; here UploadError is
                        // reached only on a parse or network failure.
                        case -1:
                            ToolToast.buildToast(context, "文件过大或不支持格式", toastTime).show();
                            break;
                        default:
                            ToolToast.buildToast(context, "上传失败", toastTime).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("UploadImg", e.toString());
                    UploadError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                UploadError();
            }
        };
    }

    //    更新头像
    public void EditAvatar(Map<String, String> params) {
        // Sends the caller's params to the avatar edit endpoint; on success the new avatar URLs
        // are stored under the keys BaseDrawerLayout defines.
        String url = new WCKCustom().linkPostUrl(WCKCustom.editAvatar);
        new DataRequest(DataRequest.Mthod.JsonPost, url, uploadTag, params) {
            @Override
            protected void JsonData(JSONObject response) {
                Log.v("editAvatar", "request success");
                try {
                    switch (response.getInt("resp_code")) {
                        case 0:
                            ToolToast.buildToast(context, "头像更改成功", toastTime).show();
                            // Without an "avatars" object, only the success toast is shown and the
                            // stored URLs keep their old values.
                            if(!response.isNull("avatars")){
                                JSONObject jsonObject=response.getJSONObject("avatars");
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                                final SharedPreferences.Editor edit = sp.edit();
                                edit.putString(BaseDrawerLayout.headerImgBig,jsonObject.getString("big"));
                                edit.putString(BaseDrawerLayout.headerImgMiddle,jsonObject.getString("middle"));
                                edit.putString(BaseDrawerLayout.headerImgSmall,jsonObject.getString("small"));
                                // commit writes the three URLs together, synchronously on this
                                // thread.
                                edit.commit();
                            }
                            break;
                        default:
                            ToolToast.buildToast(context, "更改头像失败", toastTime).show();
                            UploadError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("editAvatar", e.toString());
                    UploadError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                UploadError();
            }
        };
    }

    //    保存服务器返回的token的目标时间
    private void saveRequestTargetTime() {
        Time time = new Time();
        time.setToNow();
        hour = time.hour;
        minute = time.minute;
        day = Time.getJulianDay(time.toMillis(false), time.gmtoff);
        // The cache lasts saveMinute minus reduceMinute, which is 25 minutes. For example, a fetch
        // at 10:50 gives 50+30-5=75, so the target is 11:15. A fetch at 10:20 gives 45, so the
        // target is 10:45.
        int sumMinute = minute + saveMinute - reduceMinute;
        if (sumMinute >= 60) {
            targetHour = hour + saveHour + 1;
            targetMinute = sumMinute - 60;
        } else {
            targetHour = hour + saveHour;
            targetMinute = sumMinute;
        }
    }

    //    用于校验token是否过期
    private Boolean CheckToken() {
        Time time = new Time();
        time.setToNow();
        // Hours count from the midnight of the fetch day, so a target past 23 is reached after
        // midnight and a token fetched on an earlier day has expired.
        int currentHour = time.hour + (Time.getJulianDay(time.toMillis(false), time.gmtoff) - day) * 24;
        int currentMinute = time.minute;
        if (currentHour <= targetHour) {
            if (currentHour != targetHour || currentMinute < targetMinute) {
                return true;
            } else {
                server = null;
                token = null;
                return false;
            }
        } else {
            server = null;
            token = null;
            return false;
        }
    }

}
