/*
 * Wraps the app's server calls: most request methods resolve a URL through WCKCustom.linkPostUrl,
 * build an anonymous DataRequest with a posting mode, a tag and the caller's parameter map, and
 * handle the reply in overridden JsonData, JsonArrayData, ByteData or Error hooks. Replies
 * carrying resp_code are switched on; the branches show toasts, open NotLoginDialog for -1 in many
 * calls, and forward results to empty public hook methods that a caller overrides in a subclass of
 * ApiWCK. List calls forward non-empty arrays and send null or empty ones to a matching error
 * hook. BrandList and EmotionsList cache remote images on disk through DBExecutor and low-priority
 * ThreadPool download tasks, while the upload methods delegate to ApiUploadImg and ApiUploadVideo.
 * The Activity given to the constructor is shared by toasts, preferences, the databases, the
 * upload helpers and the login dialog.
 */
package com.gallalio.zuoke.wencheka.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.android.volley.VolleyError;
import com.gallalio.zuoke.wencheka.LoginActivity;
import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.gallalio.zuoke.wencheka.base.PhoneNet;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.db.datasheet.BrandList;
import com.gallalio.zuoke.wencheka.tools.db.datasheet.EmotionsList;
import com.gallalio.zuoke.wencheka.tools.db.library.DBExecutor;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.Sql;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.SqlFactory;
import com.gallalio.zuoke.wencheka.tools.request.DataRequest;
import com.gallalio.zuoke.wencheka.tools.request.PostUploadJsonObjectRequest;
import com.gallalio.zuoke.wencheka.tools.request.PostUploadVideoJsonObjectRequest;
import com.gallalio.zuoke.wencheka.tools.util.MediaFile;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be subclassed, usually anonymously, with only the hooks a screen needs overridden;
 * every ...Response and ...Error hook except VolleyError has an empty body, so an outcome whose
 * hook is not overridden is dropped apart from the toasts and dialogs this class shows itself.
 */
public class ApiWCK {

    // 请求标识
    // 用户的
    public static String personTag = "user";
    // 汽车的
    public static String carTag = "car";
    // 零碎数据的
    public static String miscTag = "misc";
    // 问题的
    public static String questionTag = "question";
    // 搜索的
    public static String searchTag = "search";
    // 主界面的
    public static String mainTag = "main";

    // Toast显示时间
    private int toastTime = 1000;

    //汽车品牌数据库名
    private String carBrandDBName = "car_brand";
    /**
     * Passed together with carBrandDBName to DBExecutor.getInstance in BrandList; the pair picks
     * the database that brand rows and their local image paths are read from and written to.
     */
    private int carBrandDBVersion = 1;

    // 零碎数据的数据库名
    private String miscDBName = "car_brand";
    /**
     * Passed together with miscDBName to DBExecutor.getInstance in EmotionsList, where emotion
     * rows and their local image paths are cached.
     */
    private int miscDBVersion = 1;

    // 未登录返回接口类
    public interface NotLogin {
        /**
         * Called from NotLoginDialog only when the user picks the second item, 返回; choosing to log
         * in never calls it, so a screen that must leave or restore itself on refusal does so
         * here.
         */
        public void Back();
    }

    /**
     * Typed as Activity rather than Context because NotLoginDialog calls startActivity followed by
     * overridePendingTransition and builds an AlertDialog on it; the same object also feeds every
     * toast, the default SharedPreferences, DBExecutor and the upload helpers.
     */
    private Activity context;

    /**
     * Only stores the Activity; nothing is sent until one of the request methods is called, and
     * one instance can issue several requests whose replies all reach the same overridden hooks.
     */
    public ApiWCK(Activity context) {
        this.context = context;
    }

    /**
     * 设备注册成功的回调接口
     *
     * @param number 设备ID
     */
    public void RegistDeviceResponse(String number) {

    }

    /**
     * 注册成功的回调接口
     */
    public void RegisterResponse() {

    }

    /**
     * 登录请求完成的回调接口
     */
    public void LoginResponse(int resp_code) {

    }

    /**
     * 判断是否登录的回调接口
     */
    public void isLoginResponse(JSONObject json) {

    }

    /**
     * 注销成功的回调接口
     */
    public void LogoutResponse() {

    }

    /**
     * 用户信息请求成功的回调接口
     */
    public void UserInfoResponse(JSONObject json) {

    }

    /**
     * 用户信息请求失败的回调接口
     */
    public void UserInfoError() {

    }

    /**
     * 修改个人信息成功的回调接口
     */
    public void EditpProfileResponse() {

    }

    /**
     * 修改个人信息失败的回调接口
     */
    public void EditpProfileError() {

    }

    /**
     * 获取验证码的回调接口
     */
    public void GetValidNumberResponse() {

    }

    /**
     * 检验手机号的回调接口
     */
    public void RepeatPhonetResponse() {

    }

    /**
     * 检验手机号已经注册的回调接口
     */
    public void RepeatPhonetedResponse() {

    }

    /**
     * 个人中心修改密码的回调接口
     */
    public void ModifyPasswordResponse() {

    }

    /**
     * 个人中心修改密码失败的回调接口
     */
    public void ModifyPasswordError() {

    }

    /**
     * 验证码修改密码的回调接口
     */
    public void ResetPasswordResponse() {

    }

    /**
     * 验证验证码的回调接口
     */
    public void TestValidNumbertResponse() {

    }

    /**
     * 关注或取消关注的回调接口
     */
    public void AttentionOperationResponse() {

    }

    /**
     * 点赞的回调接口
     */
    public void PraiseOperationResponse() {

    }

    /**
     * 评论列表的回调接口
     */
    public void CommentListResponse(JSONObject json) {

    }

    /**
     * 添加评论的回调接口
     */
    public void AddCommentResponse(JSONObject json) {

    }

    /**
     * 收藏列表的回调接口
     */
    public void FavListResponse(JSONArray json) {

    }

    /**
     * 收藏列表的失败回调接口
     */
    public void FavListError() {

    }

    /**
     * 关注列表的回调接口
     */
    public void FocusResponse(JSONArray json) {

    }

    /**
     * 关注列表的失败回调接口
     */
    public void FocusError() {

    }

    /**
     * 粉丝列表的回调接口
     */
    public void FansResponse(JSONArray json) {

    }

    /**
     * 粉丝列表的失败回调接口
     */
    public void FansError() {

    }

    /**
     * 回答列表的回调接口
     */
    public void AnswerListResponse(JSONArray json) {

    }

    /**
     * 回答列表的失败回调接口
     */
    public void AnswerListError() {

    }

    /**
     * 问题列表的回调接口
     */
    public void PersonQuestionListResponse(JSONArray json) {

    }

    /**
     * 问题列表的失败回调接口
     */
    public void PersonQuestionListError() {

    }

    /**
     * 文章列表的回调接口
     */
    public void ArticleListResponse(JSONArray json) {

    }

    /**
     * 文章列表的失败回调接口
     */
    public void ArticleListError() {
    }

    /**
     * 邀请好友的回调接口
     */
    public void InviteResponse() {

    }

    /**
     * 邀请好友的失败回调接口
     */
    public void InviteError() {

    }


    /**
     * 验证验证码的失败回调接口
     */
    public void TestValidNumbertError() {

    }

    /**
     * 照片上传成功的回调接口
     */
    public void UploadImgResponse(Map<String, String> json) {

    }

    /**
     * 照片上传成功的回调接口
     */
    public void UploadImgResponses(JSONArray json) {

    }

    /**
     * 上传图片获取地址成功的回调接口
     */
    public void GetServerResponse() {

    }

    /**
     * 视频上传成功的回调接口
     */
    public void UploadVideoResponse(Map<String, String> json) {

    }

    /**
     * 视频上传失败的回调接口
     */
    public void UploadVideoError() {

    }

    /**
     * 添加问题成功的回调接口
     */
    public void QuestionsAddResponse(JSONObject json) {

    }

    /**
     * 编辑问题成功的回调接口
     */
    public void QuestionsEditResponse(JSONObject json) {

    }

    /**
     * 品牌消息详情成功的回调接口
     */
    public void BrandDetailResponse(JSONArray json) {

    }

    /**
     * 意见反馈的回调接口
     */
    public void FeedbackResponse() {

    }

    /**
     * app消息的回调接口
     */
    public void AppNew(JSONObject app) {

    }

    /**
     * app消息的回调接口
     */
    public void AppNoNew() {

    }

    /**
     * 问题详情的回调接口
     */
    public void QuestionsDetailResponse(JSONObject json) {

    }


    /**
     * 添加回答详情的回调接口
     */
    public void QuestionsAddAnswerResponse(JSONObject json) {

    }

    /**
     * 修改回答详情的回调接口
     */
    public void AnswerEditResponse(JSONObject json) {

    }

    /**
     * 回答详情列表的回调接口
     */
    public void QuestionsDetailListResponse(JSONObject json) {

    }

    /**
     * 回答详情的回调接口
     */
    public void AnswerDetailResponse(JSONObject json) {

    }

    /**
     * 文章的回调接口
     */
    public void articlesResponse(JSONArray json) {

    }

    /**
     * 文章的失败回调接口
     */
    public void articlesError() {

    }

    /**
     * 用户的回调接口
     */
    public void userResponse(JSONArray json) {

    }

    /**
     * 用户的失败回调接口
     */
    public void userError() {

    }

    /**
     * 混合的回调接口
     */
    public void MixedResponse(JSONArray json) {

    }

    /**
     * 混合的失败回调接口
     */
    public void MixedError() {

    }

    /**
     * 问题的回调接口
     */
    public void QuestionsResponse(JSONArray json) {

    }

    /**
     * 问题的失败回调接口
     */
    public void QuestionsError() {

    }

    /**
     * 综合的回调接口
     */
    public void compositeResponse(JSONArray json) {

    }

    /**
     * 综合的失败回调接口
     */
    public void compositeError() {

    }

    /**
     * 干货分类的回调接口
     */
    public void categoryListResponse(JSONArray json) {

    }

    /**
     * 干货分类的失败回调接口
     */
    public void categoryListError() {

    }

    /**
     * 问题列表的回调接口
     */
    public void QuestionListResponse(JSONArray json) {

    }

    /**
     * 问题列表的失败回调接口
     */
    public void QuestionListError() {

    }

    /**
     * 文章列表的回调接口
     */
    public void articlesListResponse(JSONArray json) {

    }

    /**
     * 文章列表的失败回调接口
     */
    public void articlesListError() {

    }

    /**
     * 热点回答列表的回调接口
     */
    public void hotAnswersResponse(JSONArray json) {

    }

    /**
     * 热点回答列表的失败回调接口
     */
    public void hotAnswersError() {

    }

    /**
     * 添加文章列表的回调接口
     */
    public void articlesAddResponse(String arraysZid) {

    }

    /**
     * 编辑文章列表的回调接口
     */
    public void articlesEditResponse(JSONObject json) {

    }

    /**
     * 文章详情的回调接口
     */
    public void articlesDetailResponse(JSONObject json) {

    }

    /**
     * 是否有回答的回调接口
     */
    public void hasAnswerResponse(JSONObject json) {

    }

    /**
     * 获取消息的回调接口
     */
    public void GetMessageResponse(JSONArray json) {

    }

    /**
     * 获取消息的失败回调接口
     */
    public void GetMessageError() {

    }

    /**
     * 收藏操作的回调接口
     */
    public void FavOperationResponse() {

    }

    /**
     * 随机题目或随机车型的回调方法
     * */
    public void randomTestResponse(JSONArray json){}

    /**
     * 车型考试的回调方法
     * */
    public void checkTestResponse(JSONObject json){}

    /**
     * 城市数据的回调方法
     * */
    public void CityResponse(JSONArray json){}
    /**
     * 设置已解决的回调方法
     * */
    public void setResolvedResponse(){}

    /**
     * 网络或系统错误的回调接口
     */
    public void VolleyError() {

        // Reached both for transport failures and for many non-success resp_code values, so the
        // user can see a network message even when the server did answer; which text appears
        // depends only on PhoneNet.isNetworkAvailable at the moment of the call.
        if (PhoneNet.isNetworkAvailable(context)) {
            // Uses a literal 1000 instead of toastTime; the two have the same value, so all toasts
            // of this class share one duration.
            ToolToast.buildToast(context, "网络繁忙", 1000).show();
        } else {
            ToolToast.buildToast(context, "网络已断开", 1000).show();
        }
    }

    /**
     * 注册
     *
     * @param map mobile               手机号
     *            smscode               验证码
     *            password              密码
     *            device_id             设备ＩＤ
     */
    public void Register(Map<String, String> map) {
        // The javadoc lists mobile, smscode, password and device_id as the keys the map should
        // carry; the map is handed to DataRequest as the request parameters.
        String url = new WCKCustom().linkPostUrl(WCKCustom.register); // 注册url
        // JsonPost requests are answered through JsonData and JsonArrayPost requests through
        // JsonArrayData, as the list methods below show. The request object is not kept; building
        // it is all this method does.
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("register", "request success!");
                try {
                    // Only 0 calls RegisterResponse; -4, -5 and -6 each get their own toast and
                    // any other code a generic failure toast, with no hook called, so a screen
                    // waiting on RegisterResponse gets no callback when registration fails.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            RegisterResponse();
                            break;
                        case -4:
                            ToolToast.buildToast(context, "验证码错误", toastTime).show();
                            break;
                        case -5:
                            ToolToast.buildToast(context, "昵称过长", toastTime).show();
                            break;
                        case -6:
                            ToolToast.buildToast(context, "手机号已注册", toastTime).show();
                            break;
                        default:
                            ToolToast.buildToast(context, "注册失败", toastTime).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("register", e.toString());
                    // A reply without an integer resp_code lands in this catch and is reported
                    // with the same toast as a network failure.
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                // Volley delivered an error instead of a reply; only the shared network toast is
                // shown and no register hook runs.
                VolleyError();
            }
        };
    }

    /**
     * 获取验证码
     *
     * @param map mobile               手机号
     *            flag                 验证码收到的标志
     */
    public void GetValidNumber(Map<String, String> map) {
        // The javadoc lists mobile and flag as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.getValidNumber); // 获取验证码url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("getValidNumber", "request success!");
                try {
                    // Success (0) only shows the sent toast; GetValidNumberResponse is called on
                    // every other code, so that hook signals that no code was sent, for example -1
                    // when a code was asked for again within the waiting period named in the
                    // toast.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            ToolToast.buildToast(context, "验证码已发送,请注意查收!", toastTime).show();
                            break;
                        case -1:
                            ToolToast.buildToast(context, "请60秒后再获取!", toastTime).show();
                            GetValidNumberResponse();
                            break;
                        case -3:
                            ToolToast.buildToast(context, "未填写正确的手机号!", toastTime).show();
                            GetValidNumberResponse();
                            break;
                        default:
                            ToolToast.buildToast(context, "发送失败!", toastTime).show();
                            GetValidNumberResponse();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("getValidNumber", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 个人登录
     *
     * @param map mobile              手机号
     *            password            密码
     *            flag                登录标志
     */
    public void Login(Map<String, String> map) {
        // The javadoc lists mobile, password and flag as the keys the map should carry; a
        // successful reply also stores the user's identity in the default SharedPreferences.
        String url = new WCKCustom().linkPostUrl(WCKCustom.login); // 登录url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("Login", "request success!");
                try {
                    // Kept in a local so LoginResponse can receive the code after the switch,
                    // whichever branch ran.
                    int result = json.getInt("resp_code");
                    switch (result) {
                        case 0:
                            // info is read only on success; if it or any key read below is
                            // missing, the JSONException catch runs, nothing is committed and
                            // LoginResponse is not called at all.
                            JSONObject info = json.getJSONObject("info");
                            //登录成功,保存用户信息
                            SharedPreferences sp = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                            SharedPreferences.Editor edit = sp.edit();
                            // avatar may be JSON null; then all three image keys are written as
                            // null, which removes them from preferences, so avatar URLs from an
                            // earlier login do not stay behind.
                            if (!info.isNull("avatar")) {
                                JSONObject avatar = info.getJSONObject("avatar");
                                // 大图地址
                                edit.putString(BaseDrawerLayout.headerImgBig,
                                        avatar.getString("big"));
                                // 中图地址
                                edit.putString(BaseDrawerLayout.headerImgMiddle,
                                        avatar.getString("middle"));
                                // 小图地址
                                edit.putString(BaseDrawerLayout.headerImgSmall,
                                        avatar.getString("small"));
                            } else {
                                // 大图地址
                                edit.putString(BaseDrawerLayout.headerImgBig,
                                        null);
                                // 中图地址
                                edit.putString(BaseDrawerLayout.headerImgMiddle,
                                        null);
                                // 小图地址
                                edit.putString(BaseDrawerLayout.headerImgSmall,
                                        null);
                            }
                            // 用户ID
                            edit.putString(
                                    BaseDrawerLayout.userId,
                                    info.getString("user_id"));
                            // 昵称
                            edit.putString(
                                    BaseDrawerLayout.userNickName,
                                    info.getString("nick_name"));
                            // commit writes synchronously on this callback's thread, so the user
                            // id and nickname are stored before LoginResponse runs below.
                            edit.commit();
                            Log.e("Login", BaseDrawerLayout.userId + " = " + info.getString("user_id"));
                            break;
                        case -1:
                            // -1 and every other failure first show the shared network toast and
                            // then their own message, so two toasts are queued back to back.
                            VolleyError();
                            ToolToast.buildToast(context, "请3秒后再登录",
                                    toastTime).show();
                            break;
                        case -2:
                        // -2 and -3 fall through to one shared message about a wrong account or
                        // password.
                        case -3:
                            VolleyError();
                            ToolToast.buildToast(context, "用户密码或帐号填错了",
                                    toastTime).show();
                            break;
                        default:
                            VolleyError();
                            ToolToast.buildToast(context, "登录失败", toastTime)
                                    .show();
                            break;
                    }
                    // Runs for every resp_code, success or not, so an override must check result
                    // itself; example: a reply of -2 shows both toasts and then calls
                    // LoginResponse(-2).
                    LoginResponse(result);
                } catch (JSONException e) {
                    Log.e("Login", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 是否已经登录
     *
     * @param map user_id               用户id
     */
    public void isLogin(Map<String, String> map) {
        // The javadoc lists user_id as the key the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.isLogin); // 判断是否已经登录url
        // Tagged mainTag, while the other account calls in this class use personTag.
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, mainTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("isLogin", "request success!");
                // The whole reply goes to isLoginResponse without resp_code being read, so the
                // override decides what counts as logged in.
                isLoginResponse(json);
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 注销
     */
    public void Logout() {
        String url = new WCKCustom().linkPostUrl(WCKCustom.logout); // 注销url
        // Passes null instead of a parameter map, so this method supplies no parameters of its
        // own.
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, null) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("Logout", "request success!");
                try {
                    // Only 0 counts as logged out; any other code shows the network toast and
                    // LogoutResponse is not called.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            Log.v("Logout", "注销成功");
                            LogoutResponse();
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("Logout", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 个人资料
     *
     * @param map user_id               用户id
     *            other_user_id          其它人的用户id
     */
    public void UserInfo(Map<String, String> map, final NotLogin listener) {
        // listener is read only when the server answers -1, and then only if the user later picks
        // 返回 in the dialog.
        String url = new WCKCustom().linkPostUrl(WCKCustom.userInfo); // 个人资料url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("userInfo", "request success!");
                try {
                    // Failure codes call UserInfoError without a toast, while a transport error
                    // shows the network toast and does not call UserInfoError.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            UserInfoResponse(json);
                            break;
                        case -1:
                            // For -1 the error hook runs first, then the user is asked to log in.
                            UserInfoError();
                            Log.e("UserInfo", "未登录");
                            NotLoginDialog(listener);
                            break;
                        default:
                            Log.e("UserInfo", "个人资料数据请求失败");
                            UserInfoError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("userInfo", e.toString());
                    UserInfoError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 修改个人资料
     *
     * @param map user_id               用户id
     *            others                其它需要修改的内容
     */
    public void EditpProfile(Map<String, String> map, final NotLogin listener) {
        // The javadoc lists user_id plus the fields to change as the map's content.
        String url = new WCKCustom().linkPostUrl(WCKCustom.editpProfile); // 修改个人资料url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("EditpProfile", "request success!");
                try {
                    switch (json.getInt("resp_code")) {
                        case 0:
                        // -2 is handled exactly like 0: the success toast is shown and
                        // EditpProfileResponse runs.
                        case -2:
                            ToolToast.buildToast(context, "资料修改成功", toastTime).show();
                            EditpProfileResponse();
                            break;
                        // For -1 the failure hook runs first and then the login dialog opens with
                        // the caller's listener.
                        case -1:
                            EditpProfileError();
                            Log.e("ModifyPassword", "未登录");
                            NotLoginDialog(listener);
                            break;
                        // -3 and unknown codes both call EditpProfileError without a toast; only
                        // -3 is logged.
                        case -3:
                            EditpProfileError();
                            Log.e("EditpProfile", "数据有错");
                            break;
                        default:
                            EditpProfileError();
                            break;
                    }
                } catch (JSONException e) {
                    EditpProfileError();
                    Log.e("EditpProfile", e.toString());
                }
            }

            @Override
            protected void Error(VolleyError error) {
                // A transport error calls EditpProfileError only, with no toast, unlike most
                // methods here.
                EditpProfileError();
            }
        };
    }

    /**
     * 检验手机号
     *
     * @param map mobile               手机号
     */
    public void RepeatPhone(Map<String, String> map) {
        // The javadoc lists mobile as the key the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.repeatPhone); // 检验手机号url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("RepeatPhone", "request success!");
                try {
                    // 0 and 1 are both normal outcomes sent to two different hooks, 1 to
                    // RepeatPhonetedResponse, which the javadoc ties to a number already
                    // registered; any other code only shows a toast asking the user to check the
                    // number.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            RepeatPhonetResponse();
                            break;
                        case 1:
                            RepeatPhonetedResponse();
                            break;
                        default:
                            ToolToast.buildToast(context, "请确定手机号填写正确", toastTime)
                                    .show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("RepeatPhone", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 修改密码
     *
     * @param map user_id               用户id
     *            oldpassword          旧密码
     *            newpassword          新密码
     */
    public void ModifyPassword(Map<String, String> map, final NotLogin listener) {
        // The javadoc lists user_id, oldpassword and newpassword as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.modifyPassword); // 修改密码url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("ModifyPassword", "request success!");
                try {
                    // Every path except 0, including parse and transport errors, ends in
                    // ModifyPasswordError, so each request produces exactly one of the two
                    // password hooks.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            ToolToast.buildToast(context, "密码修改成功", toastTime)
                                    .show();
                            ModifyPasswordResponse();
                            break;
                        // For -1 the error hook runs, then the login dialog opens.
                        case -1:
                            ModifyPasswordError();
                            Log.e("ModifyPassword", "未登录");
                            NotLoginDialog(listener);
                            break;
                        case -2:
                            ToolToast.buildToast(context, "请确认新旧密码填写正确",
                                    toastTime).show();
                            ModifyPasswordError();
                            break;
                        case -3:
                            ToolToast.buildToast(context, "旧密码错误", toastTime)
                                    .show();
                            ModifyPasswordError();
                            break;
                        default:
                            ToolToast.buildToast(context, "密码修改失败", toastTime)
                                    .show();
                            ModifyPasswordError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("ModifyPassword", e.toString());
                    ModifyPasswordError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                ModifyPasswordError();
            }
        };
    }

    /**
     * 重置密码
     *
     * @param map mobile              手机号
     *            password            新密码
     *            smscode             验证码
     */
    public void ResetPassword(Map<String, String> map) {
        // The javadoc lists mobile, password and smscode as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.resetPassword); // 重置密码url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("ResetPassword", "request success!");
                try {
                    // Only 0 reaches ResetPasswordResponse; -3 and unknown codes only show a toast
                    // and no hook runs.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            ResetPasswordResponse();
                            break;
                        case -3:
                            ToolToast
                                    .buildToast(context, "校验码错误", toastTime)
                                    .show();
                            break;
                        default:
                            ToolToast.buildToast(context, "重置密码失败", toastTime)
                                    .show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("ResetPassword", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 检验验证码
     *
     * @param map mobile               手机号
     *            smscode              验证码
     */
    public void TestValidNumber(Map<String, String> map) {
        // The javadoc lists mobile and smscode as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.testValidNumber); // 检验验证码url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("testValidNumber", "request success!");
                try {
                    // Here 1 means success and 0 means a wrong code, the reverse of most calls in
                    // this class, where 0 is success.
                    switch (json.getInt("resp_code")) {
                        case 1:
                            Log.v("TestValidNumber", "校验码正确");
                            TestValidNumbertResponse();
                            break;
                        case 0:
                            Log.e("TestValidNumber", "校验码错误");
                            TestValidNumbertError();
                            break;
                        case -2:
                            Log.e("TestValidNumber", "请确认填写了正确的手机号和校验码");
                            TestValidNumbertError();
                            break;
                        default:
                            Log.e("TestValidNumber", "系统出错");
                            TestValidNumbertError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("testValidNumber", e.toString());
                    TestValidNumbertError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                // Both the network toast and TestValidNumbertError run, so the screen is told
                // about a transport failure as well.
                VolleyError();
                TestValidNumbertError();
            }
        };
    }

    /**
     * 关注或取消关注
     *
     * @param map attend_user_id               被关注人的id
     *            user_id                     用户id
     *            operation                   操作
     */
    public void AttentionOperation(Map<String, String> map,
                                   final NotLogin listener) {
        // Read once, before the request, so the callbacks below pick matching add or cancel
        // messages; any operation value other than "add" is treated as cancel, and the map must
        // contain the operation key.
        boolean isAdd = map.get("operation").equals("add");
        String url = new WCKCustom().linkPostUrl(WCKCustom.attentionOperation); //关注或取消关注url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("attentionOperation", "request success!");
                try {
                    // AttentionOperationResponse runs only for 0; -1 only opens the login dialog
                    // with no failure toast.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            if (isAdd) {
                                ToolToast.buildToast(context, "关注成功", toastTime)
                                        .show();
                            } else {
                                ToolToast.buildToast(context, "取消关注成功",
                                        toastTime).show();
                            }
                            AttentionOperationResponse();
                            break;
                        case -1:
                            Log.e("AttentionOperation", "未登录");
                            NotLoginDialog(listener);
                            break;
                        default:
                            if (isAdd) {
                                ToolToast.buildToast(context, "关注失败", toastTime)
                                        .show();
                            } else {
                                ToolToast.buildToast(context, "取消关注失败",
                                        toastTime).show();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed reply shows the same add or cancel failure toast as an error
                    // code, not the network toast.
                    Log.e("attentionOperation", e.toString());
                    if (isAdd) {
                        ToolToast.buildToast(context, "关注失败", toastTime).show();
                    } else {
                        ToolToast.buildToast(context, "取消关注失败", toastTime)
                                .show();
                    }
                }
            }

            @Override
            protected void Error(VolleyError error) {
                // Transport errors also use the add or cancel failure text instead of VolleyError.
                if (isAdd) {
                    ToolToast.buildToast(context, "关注失败", toastTime).show();
                } else {
                    ToolToast.buildToast(context, "取消关注失败", toastTime).show();
                }
            }
        };
    }

    /**
     * 点赞
     */
    public void PraiseOperation(Map<String, String> map,
                                final NotLogin listener) {
        // The map is forwarded without any check; the reply is judged only by resp_code.
        String url = new WCKCustom().linkPostUrl(WCKCustom.praiseOperation); //点赞url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("praiseOperation", "request success!");
                try {
                    // On -1 both the login dialog and the network toast appear; any other non-zero
                    // code shows 操作失败 and then the network toast.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            PraiseOperationResponse();
                            break;
                        case -1:
                            NotLoginDialog(listener);
                            VolleyError();
                            break;
                        default:
                            ToolToast.buildToast(context, "操作失败", toastTime).show();
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("praiseOperation", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 评论列表
     *
     * @param map object_id               文章ID/问题ID/答案ID
     *            object_type             文章(article)/问题(question)/答案(answer)
     *            user_id                 用户id
     *            page_num                页码
     *            page_size               每页显示条数
     */
    public void CommentList(Map<String, String> map, final NotLogin listener) {
        // The javadoc lists object_id, object_type, user_id, page_num and page_size; the whole
        // reply object, not just a list, is handed to CommentListResponse.
        String url = new WCKCustom().linkPostUrl(WCKCustom.commentList); //评论列表url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("commentList", "request success!");
                try {
                    // -1 opens the login dialog without a toast; any other non-zero code shows
                    // only the network toast.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            CommentListResponse(json);
                            break;
                        case -1:
                            Log.e("CommentList", "未登录");
                            NotLoginDialog(listener);
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("commentList", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 添加评论
     *
     * @param map user_id                      用户ID
     *            reply_info                   回复各种信息
     */
    public void AddComment(Map<String, String> map, final NotLogin listener) {
        // The javadoc lists user_id and reply_info as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.addComment); //添加评论url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("addComment", "request success!");
                try {
                    // -2 and unknown codes are logged with different messages but both show the
                    // network toast; the full reply object on 0 lets the caller read the stored
                    // comment.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            AddCommentResponse(json);
                            break;
                        case -2:
                            Log.e("AddComment", "缺少参数或参数错误");
                            VolleyError();
                            break;
                        case -1:
                            Log.e("AddComment", "未登录");
                            NotLoginDialog(listener);
                            break;
                        default:
                            Log.e("AddComment", "系统错误");
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("addComment", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 收藏
     *
     * @param map user_id              用户id
     *            object_type          类型
     *            object_id            被收藏ID
     *            operation            操作
     */
    public void FavOperation(Map<String, String> map, final NotLogin listener) {
        // The javadoc lists user_id, object_type, object_id and operation as the keys the map
        // should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.favOperation); //收藏url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("favOperation", "request success!");
                try {
                    // -1 shows the login dialog and the network toast together; other non-zero
                    // codes show only the network toast.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            FavOperationResponse();
                            break;
                        case -1:
                            NotLoginDialog(listener);
                            VolleyError();
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("favOperation", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 举报
     *
     * @param map user_id              用户id
     *            report_info          举报详细=>类型，原因，链接，用户
     */
    public void Report(Map<String, String> map, final NotLogin listener) {
        // The javadoc lists user_id and report_info as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.report); //举报url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("report", "request success!");
                try {
                    // Report has no response hook; the outcome shows only as a toast or, for -1,
                    // as the login dialog.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            ToolToast.buildToast(context, "举报成功", toastTime).show();
                            break;
                        case -1:
                            NotLoginDialog(listener);
                            break;
                        default:
                            ToolToast.buildToast(context, "举报失败", toastTime).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("report", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 收藏列表
     *
     * @param map user_id                        用户id
     */
    public void FavList(Map<String, String> map) {
        // Uses JsonArrayPost, so the reply is a bare array without resp_code, and the outcome is
        // judged only by whether the array has items; posted under mainTag, while the other
        // profile lists below use personTag.
        String url = new WCKCustom().linkPostUrl(WCKCustom.favList); //收藏列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, mainTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("favList", "request success");
                // Example: a reply of [] calls FavListError, not FavListResponse, so an empty list
                // and a failed one look the same to the screen; a transport error calls neither
                // hook and only shows the toast.
                if (json != null && json.length() > 0) {
                    FavListResponse(json);
                } else {
                    FavListError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 关注列表
     *
     * @param map user_id                    用户id
     */
    public void Focus(Map<String, String> map) {
        // Same array handling as FavList, under personTag; the javadoc lists user_id as the key
        // the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.focus);  // 关注列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, personTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("focus", "request success");
                // A null or empty array calls FocusError; a transport error calls only
                // VolleyError.
                if (json != null && json.length() > 0) {
                    FocusResponse(json);
                } else {
                    FocusError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 粉丝列表
     *
     * @param map user_id                    用户id
     */
    public void Fans(Map<String, String> map) {
        // Same array handling as Focus, against WCKCustom.fans.
        String url = new WCKCustom().linkPostUrl(WCKCustom.fans);  // 粉丝列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, personTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("fans", "request success");
                // A null or empty array calls FansError; FansResponse only ever receives at least
                // one element.
                if (json != null && json.length() > 0) {
                    FansResponse(json);
                } else {
                    FansError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 回答列表
     *
     * @param map author_id                    回答用户id
     *            user_id                      用户id
     */
    public void AnswerList(Map<String, String> map) {
        // The javadoc lists author_id and user_id as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.answerList);  // 回答列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, personTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("answerList", "request success");
                // A null or empty array calls AnswerListError; a transport error shows only the
                // toast.
                if (json != null && json.length() > 0) {
                    AnswerListResponse(json);
                } else {
                    AnswerListError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 问题列表
     *
     * @param map author_id                    回答用户id
     *            user_id                      用户id
     */
    public void PersonQuestionList(Map<String, String> map) {
        // Uses WCKCustom.questionList, a different constant from the questionlist used by
        // QuestionList further down.
        String url = new WCKCustom().linkPostUrl(WCKCustom.questionList);  // 问题列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, personTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("PersonQuestionList", "request success");
                // A null or empty array calls PersonQuestionListError.
                if (json != null && json.length() > 0) {
                    PersonQuestionListResponse(json);
                } else {
                    PersonQuestionListError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 文章列表
     *
     * @param map author_id                    回答用户id
     *            user_id                      用户id
     */
    public void ArticleList(Map<String, String> map) {
        // Uses WCKCustom.articleList, a different constant from the articlesList used by
        // ArticlesList further down.
        String url = new WCKCustom().linkPostUrl(WCKCustom.articleList);  // 文章列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, personTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("articleList", "request success");
                // A null or empty array calls ArticleListError.
                if (json != null && json.length() > 0) {
                    ArticleListResponse(json);
                } else {
                    ArticleListError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 邀请好友
     *
     * @param map user_id               用户id
     *            mobile                手机号(用英文分号分隔)
     */
    public void Invite(Map<String, String> map, final NotLogin listener) {
        // The javadoc says mobile holds several phone numbers separated by English semicolons.
        String url = new WCKCustom().linkPostUrl(WCKCustom.invite);  // 邀请好友url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("invite", "request success!");
                try {
                    // Trace: 0 shows a toast, calls InviteResponse and returns; -1 opens the login
                    // dialog and then falls out of the switch into InviteError; any other code
                    // goes straight to InviteError without a toast.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            ToolToast.buildToast(context, "邀请成功", toastTime).show();
                            InviteResponse();
                            return;
                        case -1:
                            NotLoginDialog(listener);
                    }
                    InviteError();
                } catch (JSONException e) {
                    Log.e("invite", e.toString());
                    InviteError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                // A transport failure shows the toast but calls neither Invite hook.
                VolleyError();
            }
        };
    }

    /**
     * 上传照片
     *
     * @param file                            要上传的文件
     * @param imgmarking                      图片标识
     * @param uploadListener                  上传成功失败监听
     */
    public void UploadImg(final File file, final String imgmarking, final PostUploadJsonObjectRequest.UploadListener uploadListener) {
        // The second constructor argument is false for every upload in this class; the helper
        // reports the upload target through GetServerToken and the outcome through GetResult or
        // UploadError.
        new ApiUploadImg(context, false) {

            // Left empty here, so this method adds no reaction of its own to an upload error.
            @Override
            public void UploadError() {
            }

            @Override
            public void GetServerToken(String url, Map<String, String> param,
                                       JSONObject json) {
                // Starts the file upload with the server-supplied url and param; GetServerResponse
                // fires as soon as this.UploadImg returns.
                this.UploadImg(url, param, file, uploadListener);
                GetServerResponse();
            }

            @Override  // 返回结果,获取图片ID
            public void GetResult(Map<String, String> resultMap,
                                  JSONObject jsonObject) {
                try {
                    // original_name, save.mime and save.size are read from the upload reply and
                    // added to resultMap, which is expected to hold file_id already.
                    String original_name = jsonObject.getString("original_name");
                    String mime = jsonObject.getJSONObject("save").getString(
                            "mime");
                    String size = jsonObject.getJSONObject("save").getString(
                            "size");
                    resultMap.put("original_name", original_name);
                    resultMap.put("mime", mime);
                    resultMap.put("size", size);
                    resultMap.put("imgmarking", imgmarking);
                    // Copies file_id under the caller's imgmarking as a key, so results of several
                    // uploads can be merged by marking; example: imgmarking "cover" and file_id
                    // "42" add cover=42 next to imgmarking=cover.
                    resultMap.put(imgmarking, resultMap.get("file_id"));
                } catch (JSONException e) {
                    // If a field is missing, the stack trace is printed and UploadImgResponse
                    // still runs with whatever keys were added before the failure.
                    e.printStackTrace();
                }

                UploadImgResponse(resultMap);
            }
        };
    }

    /**
     * 上传照片
     *
     * @param files                           要上传文件的集合
     * @param uploadListener                  上传成功失败监听
     */
    public void UploadImg(final List<File> files, final PostUploadJsonObjectRequest.UploadListener uploadListener) {
        // Same flow for a list of files; the reply is not unpacked per file but handed as a raw
        // array to UploadImgResponses.
        new ApiUploadImg(context, false) {

            @Override
            public void UploadError() {
            }

            @Override
            public void GetServerToken(String url, Map<String, String> param,
                                       JSONObject json) {
                // The whole list goes through one upload call with the single url and param set
                // from GetServerToken.
                this.UploadImg(url, param, files, uploadListener);
                GetServerResponse();
            }

            @Override
            public void GetResults(Map<String, String> resultMap,
                                   JSONArray jsonArray) {
                UploadImgResponses(jsonArray);
            }

        };
    }

    /**
     * 修改个人头像
     *
     * @param file                          要上传的文件
     * @param uploadListener                上传成功失败监听
     */
    public void EditAvatar(final File file, final PostUploadJsonObjectRequest.UploadListener uploadListener) {
        // Unlike UploadImg, a failure here toasts 图片上传失败 and GetServerResponse is not called.
        new ApiUploadImg(context, false) {

            @Override
            public void GetServerToken(String url, Map<String, String> param,
                                       JSONObject json) {
                // The uploadListener passed in is handed on unchanged to the helper's upload call.
                this.UploadImg(url, param, file, uploadListener);
            }

            @Override
            public void UploadError() {
                ToolToast.buildToast(context, "图片上传失败", 1000).show();
            }

            @Override
            public void GetResult(Map<String, String> resultMap,
                                  JSONObject jsonObject) {
                // Hands the upload result to the single-argument EditAvatar, a different method
                // from this File-based one, instead of to any hook of this class.
                EditAvatar(resultMap);

            }
        };
    }

    /**
     * 上传视频
     *
     * @param file                              要上传的文件
     * @param uploadVideoListener               上传成功失败监听
     */
    public void UploadVideo(final File file,
                            final PostUploadVideoJsonObjectRequest.UploadVideoListener uploadVideoListener) {
        // config from the server carries maxSize and types; both are checked on the device before
        // this.UploadVideo is called.
        new ApiUploadVideo(context, false) {

            @Override
            public void GetServerToken(String url, final Map<String, String> param, Map<String, Object> config) {
                // Example: maxSize 1000 and a 1200-byte file fail this test and show 文件太大; a
                // 900-byte file moves on to the type check. The Integer is unboxed and widened to
                // compare with file.length(), a long.
                Integer max = (Integer) config.get("maxSize");
                if (max >= file.length()) {// 不超过服务器允许的大小
                    // MediaFile derives the MIME type from the file path; it must equal one entry
                    // of types exactly, since String.equals is case-sensitive.
                    String mime = MediaFile.getMimeType(file.toString());
                    List<String> types = (List<String>) config.get("types");
                    for (int i = 0; i < types.size(); i++) {// 类型在服务器允许的列表中才上传
                        if (mime.equals(types.get(i)))
                        {
                            this.UploadVideo(url, param, file,
                                    uploadVideoListener);
                            // UploadVideoResponse receives the request param map as soon as the
                            // upload call returns, and return skips the unsupported-format branch.
                            UploadVideoResponse(param);
                            return;
                        }
                    }
                    // Reached only after no allowed type matched.
                    ToolToast.buildToast(context, "暂不支持该格式!", 1000).show();
                    UploadVideoError();
                } else {
                    ToolToast.buildToast(context, "文件太大!", 1000).show();
                    UploadVideoError();
                }
            }

            @Override
            public void UploadError() {
                // Upload failures reported by the helper reach the screen through
                // UploadVideoError, with no toast from this class.
                UploadVideoError();
            }
        };

    }

    /**
     * 汽车品牌列表
     */
    public void BrandList() {
        // Posts with no parameters under carTag; the reply is the full brand array, and failures
        // are only logged, with no toast and no hook.
        String url = new WCKCustom().linkPostUrl(WCKCustom.brandList); //汽车品牌列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, carTag, null) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                try {
                    // The executor is opened with carBrandDBName and carBrandDBVersion. The same
                    // instance is used later from the download callbacks.
                    DBExecutor carBrand = DBExecutor.getInstance(context, carBrandDBName, carBrandDBVersion);
                    // Collects only brands that get a download task queued; brands whose images
                    // are already on disk are left out of the batch write below.
                    List<BrandList> brandList = new ArrayList<>();
                    if (json != null) {
                        ThreadPool threadPool = new ThreadPool(context);

                        for (int i = 0; i < json.length(); i++) {
                            JSONObject brands = json.getJSONObject(i);
                            // logos must hold big, middle and small; a missing field throws out of
                            // the loop into the catch, so later brands are skipped and the batch
                            // write does not happen.
                            JSONObject logos = json.getJSONObject(i).getJSONObject("logos");
                            final int brand_id = brands.getInt("brand_id");
                            String brand_name = brands.getString("brand_name");
                            String brand_brief = null;
                            final String big = logos.getString("big");
                            final String middle = logos.getString("middle");
                            final String small = logos.getString("small");
                            // One-element arrays let the download callback, an inner class, assign
                            // new paths, since Java lets inner classes capture only effectively
                            // final locals.
                            final String[] localBig = {null};
                            final String[] localMiddle = {null};
                            final String[] localSmall = {null};

                            // The cache row must match brand_id and all three remote URLs;
                            // example: if the server changes the small logo URL, no row matches,
                            // the local paths stay null and the image is fetched again.
                            Sql sql = SqlFactory.find(BrandList.class)
                                    .where("brand_id", "=", brand_id)
                                    .and("big", "=", big)
                                    .and("middle", "=", middle)
                                    .and("small", "=", small);
                            List<BrandList> cachedBrands = carBrand.executeQuery(sql);
                            if (cachedBrands.size() > 0) {
                                BrandList cachedBrand = cachedBrands.get(0);
                                localBig[0] = cachedBrand.getLocalBig();
                                localMiddle[0] = cachedBrand.getLocalMiddle();
                                localSmall[0] = cachedBrand.getLocalSmall();
                            }

                            //保存本地
                            String url = null;
                            // Passed to ThreadPoolRunnable with the task; raised to 2000 in the 3G
                            // small-image case.
                            int time = 1000;
                            // 是否3G网络
                            final boolean is3G = PhoneNet
                                    .is3rd(context);
                            // 是否Wifi
                            final boolean isWifi = PhoneNet.isWifi(context);

                            // On Wi-Fi the middle image is fetched whenever its local file is
                            // absent, whatever the other sizes; on 3G the small image is fetched
                            // only when none of the three local files exists; any other network
                            // downloads nothing.
                            if (isWifi && (localMiddle[0] == null || localMiddle[0]
                                    .length() == 0 ||
                                    !FileOperation.isFileExist(new File(localMiddle[0])))) {//如果wifi并且本地无图就下载
                                // 中图
                                url = middle;
                            } else if (is3G && ((localBig[0] == null || localBig[0]
                                    .length() == 0
                                    || !FileOperation
                                    .isFileExist(new File(
                                            localBig[0]))) &&
                                    (localMiddle[0] == null || localMiddle[0]
                                            .length() == 0 ||
                                            !FileOperation.isFileExist(new File(localMiddle[0]))) &&
                                    (localSmall[0] == null || localSmall[0]
                                            .length() == 0
                                            || !FileOperation
                                            .isFileExist(new File(
                                                    localSmall[0]))))) {//如果有3g并且本地无图
                                // 小图
                                url = small;
                                time = 2000;
                            }
                            // Skips empty logo fields and any value not starting with http, so
                            // those brands are neither downloaded nor batch-written.
                            if (url != null && url.length() > 0 && url.startsWith("http")) {

                                final String finalUrl = url;
                                final int finalTime = time;
                                // Local path fields are null in this row; they are filled by
                                // separate updateOrInsertById calls after a download is saved.
                                BrandList list = new BrandList(brand_id, brand_id, brand_name, brand_brief, big, middle, small, null, null, null);
                                brandList.add(list);
                                // The key given to ThreadPoolRun is handed back to
                                // ThreadPoolRunnable.unlock once the downloaded bytes have been
                                // handled.
                                ThreadPool.addLowPriorityTask(new ThreadPoolRunnable(finalTime, true) {

                                    @Override
                                    public void ThreadPoolRun(final String key) {
                                        // Download pairs with the ByteData override, so the
                                        // response arrives as raw image bytes, not JSON.
                                        new DataRequest(DataRequest.Mthod.Download, finalUrl, "download", null) {

                                            @Override
                                            protected void ByteData(byte[] data) {
                                                // 3G下保存小图的本地路径
                                                if (is3G) {
                                                    // getFile is given the bitmap directory, a small
                                                    // subfolder name and the remote small URL to place
                                                    // the saved image.
                                                    File saved = FileOperation
                                                            .saveBitmap(
                                                                    data,
                                                                    FileOperation
                                                                            .getFile(
                                                                                    FileOperation.bitmap,
                                                                                    "small",
                                                                                    small, context));
                                                    // A failed save leaves null, and then no row is
                                                    // written for this size.
                                                    localSmall[0] = saved == null ? null : saved.toString();
                                                    if (localSmall[0] != null && localSmall[0].length() > 0) {
                                                        BrandList list = new BrandList(brand_id, brand_id, brand_name, brand_brief, big, middle, small, null, null, localSmall[0]);
                                                        // This row carries only the small local path, with
                                                        // the big and middle local paths null.
                                                        carBrand.updateOrInsertById(list);//小图路径
                                                    }
                                                }
                                                // Not exclusive with the 3G branch: the network
                                                // flags captured when the task was queued decide
                                                // which size is saved from these bytes.
                                                if (isWifi) {
                                                    File saved = FileOperation
                                                            .saveBitmap(
                                                                    data,
                                                                    FileOperation
                                                                            .getFile(
                                                                                    FileOperation.bitmap,
                                                                                    "middle",
                                                                                    middle, context));
                                                    localMiddle[0] = saved == null ? null : saved.toString();
                                                    if (localMiddle[0] != null && localMiddle[0].length() > 0) {
                                                        BrandList list = new BrandList(brand_id, brand_id, brand_name, brand_brief, big, middle, small, null, localMiddle[0], null);
                                                        carBrand.updateOrInsertById(list);//中图路径
                                                    }

                                                }
                                                // Releases the key after both saves have been tried.
                                                ThreadPoolRunnable.unlock(key);
                                            }

                                            @Override
                                            protected void Error(VolleyError error) {
                                            }
                                        };
                                    }
                                });
                            }
                        }
                        // Runs right after the loop has queued its tasks, on this callback's
                        // thread, without waiting for any download.
                        carBrand.updateAllOrInsertById(brandList);//更新数据库
                    }
                } catch (JSONException e) {
                    Log.e("BrandList", e.toString());
                }
            }

            @Override
            protected void Error(VolleyError error) {
                Log.e("BrandList", error.toString());
            }
        };
    }

    /**
     * 汽车品牌消息
     *
     * @param map                                 品牌id     user_id   用户ID             参数
     */
    public void BrandDetail(Map<String, String> map) {
        // The javadoc lists the brand id and user_id as the map's content.
        String url = new WCKCustom().linkPostUrl(WCKCustom.brandDetail); // 品牌消息url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, carTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                // No resp_code is checked; the carmodel array is taken straight from the reply, a
                // reply without it goes to the catch and the network toast, and a null reply calls
                // nothing.
                try {
                    if (json != null) {
                        BrandDetailResponse(json.getJSONArray("carmodel"));
                    }
                } catch (JSONException e) {
                    Log.e("BrandDetail", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 表情列表
     */
    public void EmotionsList() {
        // Same caching scheme as BrandList with one image per emotion and no network-type check,
        // stored through the miscDBName executor.
        String url = new WCKCustom().linkPostUrl(WCKCustom.emotionsList); //表情列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, miscTag, null) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                try {
                    DBExecutor misc = DBExecutor.getInstance(context, miscDBName, miscDBVersion);
                    List<EmotionsList> emotionsList = new ArrayList<>();
                    if (json != null) {
                        ThreadPool threadPool = new ThreadPool(context);

                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObject = json.getJSONObject(i);
                            final int emotion_id = jsonObject.getInt("emotion_id");
                            final String tag = jsonObject.getString("tag");
                            final String description = jsonObject.getString("description");
                            final String type = jsonObject.getString("type");
                            final String img = jsonObject.getString("img");
                            final String[] local = {null};

                            // A cached row counts only if its url column still equals the current
                            // img, so a changed img URL triggers a new download.
                            Sql sql = SqlFactory.find(EmotionsList.class)
                                    .where("emotion_id", "=", emotion_id)
                                    .and("url", "=", img);
                            List<EmotionsList> cachedEmotions = misc.executeQuery(sql);
                            if (cachedEmotions.size() > 0) {
                                EmotionsList cachedEmotion = cachedEmotions.get(0);
                                local[0] = cachedEmotion.getLocal();
                            }

                            //保存本地
                            String url = null;
                            // Downloads whenever the local path is null, empty, or names a file
                            // that no longer exists.
                            if (local[0] == null || local[0]
                                    .length() == 0 ||
                                    !FileOperation.isFileExist(new File(local[0]))) {//如果本地无图就下载
                                url = img;
                            }
                            // Unlike BrandList, no http prefix is required here, only a non-empty
                            // URL.
                            if (url != null && url.length() > 0) {

                                final String finalUrl = url;
                                EmotionsList emotions = new EmotionsList(emotion_id, emotion_id, tag, description, type, img, null);
                                emotionsList.add(emotions);
                                // Every emotion download uses the same value 1000 that BrandList
                                // uses for Wi-Fi images.
                                ThreadPool.addLowPriorityTask(new ThreadPoolRunnable(1000, true) {

                                    @Override
                                    public void ThreadPoolRun(final String key) {
                                        new DataRequest(DataRequest.Mthod.Download, finalUrl, "download", null) {

                                            @Override
                                            protected void ByteData(byte[] data) {
                                                // Files go in a misc subfolder, placed from the
                                                // remote image URL.
                                                File saved = FileOperation
                                                        .saveBitmap(
                                                                data,
                                                                FileOperation
                                                                        .getFile(
                                                                                FileOperation.bitmap,
                                                                                "misc",
                                                                                finalUrl, context));
                                                local[0] = saved == null ? null : saved.toString();
                                                if (local[0] != null && local[0].length() > 0) {
                                                    EmotionsList emotions = new EmotionsList(emotion_id, emotion_id,
                                                            tag, description, type, finalUrl, local[0]);
                                                    misc.updateOrInsertById(emotions);
                                                }

                                                ThreadPoolRunnable.unlock(key);
                                            }

                                            @Override
                                            protected void Error(VolleyError error) {
                                                // Each failed emotion download shows the network
                                                // toast, while failed BrandList downloads stay
                                                // silent.
                                                VolleyError();
                                            }
                                        };
                                    }
                                });
                            }
                        }
                        // Like BrandList, writes rows with local set to null for the emotions
                        // being downloaded, without waiting for any download.
                        misc.updateAllOrInsertById(emotionsList);//更新数据库
                    }
                } catch (JSONException e) {
                    Log.e("EmotionsList", e.toString());
                }
            }

            @Override
            protected void Error(VolleyError error) {
                Log.e("EmotionsList", error.toString());
            }
        };
    }

    /**
     * 反馈
     */
    public void Feedback(Map<String, String> map) {
        // Posted under mainTag with the caller's map unchanged.
        String url = new WCKCustom().linkPostUrl(WCKCustom.feedback); //反馈url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, mainTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("feedback", "request success!");
                try {
                    // Only 0 calls FeedbackResponse; every other code shows the network toast.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            FeedbackResponse();
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("feedback", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * app检测
     */
    public void App(Map<String, String> map) {
        // Posted under mainTag; the reply's app object is passed on only when resp_code is 0.
        String url = new WCKCustom().linkPostUrl(WCKCustom.app); //app检测url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, mainTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("app", "request success!");
                try {
                    // Any outcome other than code 0 with an app object, including a transport
                    // error, ends in AppNoNew with no toast from this class.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            AppNew(json.getJSONObject("app"));
                            break;
                        default:
                            AppNoNew();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("app", e.toString());
                    AppNoNew();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                AppNoNew();
            }
        };
    }

    /**
     * 问题详情
     */
    public void QuestionsDetail(Map<String, String> map, final NotLogin listener) {
        // Posted under questionTag; listener is used only on a -1 reply.
        String url = new WCKCustom().linkPostUrl(WCKCustom.questionsDetail); // 问题详情url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, questionTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("questionsDetail", "request success!");
                try {
                    // -1 only opens the login dialog; other failures show the network toast;
                    // success also logs the full reply.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            QuestionsDetailResponse(json);
                            Log.e("QuestionsDetail", json.toString());
                            break;
                        case -1:
                            NotLoginDialog(listener);
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("editAvatar", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 问题详情列表
     */
    public void QuestionsDetailList(Map<String, String> map, final NotLogin listener) {
        // Posted under questionTag; the whole reply object goes to the hook on success.
        String url = new WCKCustom().linkPostUrl(WCKCustom.questionsDetailList); // 问题详情列表url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, questionTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("QuestionsDetailList", "request success!");
                try {
                    switch (json.getInt("resp_code")) {
                        case 0:
                            QuestionsDetailListResponse(json);
                            break;
                        case -1:
                            // -1 shows both the login dialog and the network toast.
                            NotLoginDialog(listener);
                            VolleyError();
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("QuestionsDetailList", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 回答详情
     *
     * @param map answer_id                              回答ID     user_id   用户ID             参数
     */
    public void AnswerDetail(Map<String, String> map, final NotLogin listener) {
        // The javadoc lists answer_id and user_id as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.answerDetail); // 回答详情url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, questionTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("AnswerDetail", "request success!");
                try {
                    // 0 and -1 return early; -3 toasts 没有该问题 and then breaks to the shared
                    // VolleyError below, as do unknown codes, so a missing question shows two
                    // toasts.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            AnswerDetailResponse(json);
                            return;
                        case -3:
                            ToolToast.buildToast(context, "没有该问题", toastTime).show();
                            break;
                        case -1:
                            NotLoginDialog(listener);
                            return;
                    }
                    VolleyError();
                } catch (JSONException e) {
                    Log.e("editAvatar", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 添加问题
     *
     * @param map user_id                           用户ID                用户名    quesition 问题
     */
    public void QuestionsAdd(Map<String, String> map) {
        // Posted under personTag; on success the whole reply goes to QuestionsAddResponse, so the
        // caller reads whatever fields the server sent.
        String url = new WCKCustom().linkPostUrl(WCKCustom.questionsAdd); // 添加问题url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("QuestionsAdd", "request success!");
                try {
                    // No -1 case here: a not-logged-in reply is treated like any other failure and
                    // shows only the network toast.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            QuestionsAddResponse(json);
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("QuestionsAdd", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 编辑问题
     *
     * @param map user_id                           用户ID                编辑内容    questionID 问题ID
     */
    public void QuestionsEdit(Map<String, String> map) {
        // The javadoc lists user_id, the edited content and the question id as the map's content.
        String url = new WCKCustom().linkPostUrl(WCKCustom.questionsEdit); // 编辑问题url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("QuestionsEdit", "request success!");
                try {
                    // Only 0 reaches QuestionsEditResponse; every other code shows the network
                    // toast.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            QuestionsEditResponse(json);
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("QuestionsEdit", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 添加回答
     *
     * @param map user_id                           用户ID                用户名    anwser 问题
     */
    public void QuestionsAddAnswer(Map<String, String> map) {
        // Same shape as QuestionsAdd, posting an answer; the whole reply goes to
        // QuestionsAddAnswerResponse on success.
        String url = new WCKCustom().linkPostUrl(WCKCustom.questionsAddAnswer); // 添加回答url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("QuestionsAddAnswer", "request success!");
                try {
                    switch (json.getInt("resp_code")) {
                        case 0:
                            QuestionsAddAnswerResponse(json);
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("QuestionsAddAnswer", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 设置已解决
     *
     * @param map user_id                           用户ID      resolved    状态
     */
    public void SetResolved(Map<String, String> map) {
        // The javadoc lists user_id and resolved as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.setResolved); // 设置已解决url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("setResolved", "request success!");
                try {
                    // The hook runs before the success toast is built; failures only toast and no
                    // hook fires.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            setResolvedResponse();
                            ToolToast.buildToast(context, "成功设置为已解决", toastTime).show();
                            break;
                        default:
                            ToolToast.buildToast(context, "设置为已解决失败", toastTime).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("setResolved", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 编辑回答
     *
     * @param map user_id                           用户ID                回答内容    回答ID
     */
    public void AnswerEdit(Map<String, String> map) {
        // The javadoc lists user_id, the answer content and the answer id as the map's content.
        String url = new WCKCustom().linkPostUrl(WCKCustom.answerEdit); // 编辑回答url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("AnswerEdit", "request success!");
                try {
                    switch (json.getInt("resp_code")) {
                        // Only 0 reaches AnswerEditResponse, with the full reply; other codes show
                        // the network toast.
                        case 0:
                            AnswerEditResponse(json);
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("AnswerEdit", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 问题列表
     */
    public void QuestionList(Map<String, String> map) {
        // Uses WCKCustom.questionlist under mainTag, a different constant from
        // PersonQuestionList's questionList.
        String url = new WCKCustom().linkPostUrl(WCKCustom.questionlist); // 问题列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, mainTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("QuestionList", "request success");
                // An empty array goes to QuestionListError; a transport error shows only the
                // toast.
                if (json.length() > 0) {
                    QuestionListResponse(json);
                } else {
                    QuestionListError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 文章搜索列表
     */
    public void articles(Map<String, String> map) {
        // One of four search calls sharing searchTag; each forwards a non-empty array and reports
        // null or empty through its own error hook.
        String url = new WCKCustom().linkPostUrl(WCKCustom.articles); // 文章列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, searchTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("search articles", "request success");
                // A null or empty array calls articlesError.
                if (json != null && json.length() > 0) {
                    articlesResponse(json);
                } else {
                    articlesError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 用户搜索列表
     */
    public void user(Map<String, String> map) {
        // User search under searchTag, with the same array rules as articles.
        String url = new WCKCustom().linkPostUrl(WCKCustom.user); // 用户列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, searchTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("search user", "request success");
                // A null or empty array calls userError.
                if (json != null && json.length() > 0) {
                    userResponse(json);
                } else {
                    userError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 混合搜索列表
     */
    public void Mixed(Map<String, String> map) {
        // Mixed search under searchTag; the array may hold results of several kinds, which the
        // hook must tell apart.
        String url = new WCKCustom().linkPostUrl(WCKCustom.mixed); // 混合搜索url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, searchTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("search mixed", "request success");
                // A null or empty array calls MixedError.
                if (json != null && json.length() > 0) {
                    MixedResponse(json);
                } else {
                    MixedError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 问题搜索列表
     *
     * @param map quesition                              问题     user_id   用户ID             参数
     */
    public void Questions(Map<String, String> map) {
        // The javadoc lists the question text and user_id as the map's content.
        String url = new WCKCustom().linkPostUrl(WCKCustom.questions); // 问题列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, searchTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("search questions", "request success");
                // A null or empty array calls QuestionsError.
                if (json != null && json.length() > 0) {
                    QuestionsResponse(json);
                } else {
                    QuestionsError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 综合列表
     */
    public void composite(Map<String, String> map) {
        // Posted under mainTag, like the feed-style lists that follow.
        String url = new WCKCustom().linkPostUrl(WCKCustom.composite); // 综合列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, mainTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("composite", "request success");
                // A null or empty array calls compositeError.
                if (json != null && json.length() > 0) {
                    compositeResponse(json);
                } else {
                    compositeError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 干货分类列表
     */
    public void categoryList(Map<String, String> map) {
        // Category list under mainTag with the same array rules.
        String url = new WCKCustom().linkPostUrl(WCKCustom.categoryList); // 干货分类列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, mainTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("categoryList", "request success");
                // A null or empty array calls categoryListError.
                if (json != null && json.length() > 0) {
                    categoryListResponse(json);
                } else {
                    categoryListError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 文章列表
     */
    public void ArticlesList(Map<String, String> map) {
        // Uses WCKCustom.articlesList, distinct from articleList used by ArticleList.
        String url = new WCKCustom().linkPostUrl(WCKCustom.articlesList); // 文章列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, mainTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("articlesList", "request success");
                // A null or empty array calls articlesListError.
                if (json != null && json.length() > 0) {
                    articlesListResponse(json);
                } else {
                    articlesListError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 热点回答列表
     */
    public void hotAnswers(Map<String, String> map) {
        // Hot answers under mainTag with the same array rules.
        String url = new WCKCustom().linkPostUrl(WCKCustom.hotAnswers); // 热点回答列表url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, mainTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("hotAnswers", "request success");
                // A null or empty array calls hotAnswersError.
                if (json != null && json.length() > 0) {
                    hotAnswersResponse(json);
                } else {
                    hotAnswersError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 添加文章
     */
    public void articlesAdd(Map<String, String> map, final NotLogin listener) {
        // Posted under personTag; listener is used only on a -1 reply.
        String url = new WCKCustom().linkPostUrl(WCKCustom.articlesAdd); // 添加文章url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("articleAdd", "request success");
                try {
                    switch (json.getInt("resp_code")) {
                        case 0:
                            // Only the id string is passed on; example: a reply with resp_code 0
                            // and id "15" calls articlesAddResponse("15"). A reply lacking id goes
                            // to the catch and the network toast.
                            articlesAddResponse(json.getString("id"));
                            break;
                        case -1:
                            NotLoginDialog(listener);
                            break;
                        case -2:
                            Log.e("articlesAdd", "缺少上传参数");
                            VolleyError();
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("editAvatar", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 编辑文章
     */
    public void articlesEdit(Map<String, String> map, final NotLogin listener) {
        // Same code handling as articlesAdd, but the whole reply goes to articlesEditResponse.
        String url = new WCKCustom().linkPostUrl(WCKCustom.articlesEdit); // 编辑文章url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("articlesEdit", "request success");
                try {
                    switch (json.getInt("resp_code")) {
                        // -1 opens the login dialog alone; -2 is logged and, like unknown codes,
                        // shows the network toast.
                        case 0:
                            articlesEditResponse(json);
                            break;
                        case -1:
                            NotLoginDialog(listener);
                            break;
                        case -2:
                            Log.e("articlesEdit", "缺少上传参数");
                            VolleyError();
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("editAvatar", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 文章详情
     *
     * @param map article_id                                文章ID     user_id   用户ID             参数
     */
    public void articlesDetail(Map<String, String> map, final NotLogin listener) {
        // The javadoc lists article_id and user_id as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.articlesDetail); // 文章详情url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, questionTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("articlesDetail", "request success");
                try {
                    // -2, -3 and unknown codes all show the network toast; only -2 is also logged.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            articlesDetailResponse(json);
                            break;
                        case -1:
                            NotLoginDialog(listener);
                            break;
                        case -2:
                            Log.e("articlesDetail", "缺少上传参数");
                            VolleyError();
                            break;
                        case -3:
                            VolleyError();
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("articlesDetail", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 是否有回答
     *
     * @param map question_id                                问题ID     user_id   用户ID
     */
    public void hasAnswer(Map<String, String> map, final NotLogin listener) {
        // The javadoc lists question_id and user_id as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.hasAnswer); // 是否有回答url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, questionTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("hasAnswer", "request success");
                try {
                    // 0 returns after the hook and -4 returns silently; -1 shows the login dialog
                    // and then, like unknown codes, continues to the network toast after the
                    // switch.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            hasAnswerResponse(json);
                            return;
                        case -1:
                            Log.e("hasAnswer", "未登录");
                            NotLoginDialog(listener);
                            break;
                        case -4:
                            return;
                        default:
                            break;
                    }
                    VolleyError();
                } catch (JSONException e) {
                    Log.e("hasAnswer", e.toString());
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }
        };
    }

    /**
     * 获取消息
     *
     * @param map user_id                           用户ID      message_type    消息分类
     */
    public void GetMessage(Map<String, String> map) {
        // The javadoc lists user_id and message_type as the keys the map should carry.
        String url = new WCKCustom().linkPostUrl(WCKCustom.getMessage); // 获取消息url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, mainTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("articlesList", "request success");
                // A null or empty array calls GetMessageError.
                if (json != null && json.length() > 0) {
                    GetMessageResponse(json);
                } else {
                    GetMessageError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 汽车考试随机题目或随机车型
     * @param map  type   random_test
     * */
    public void randomTest(Map<String, String> map) {
        // Posted under mainTag; the javadoc names random_test as the type value.
        String url = new WCKCustom().linkPostUrl(WCKCustom.randomTest); // 获取随机题url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, mainTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("randomTest", "request success");
                // Only a null array counts as failure, and it calls GetMessageError; an empty
                // array still reaches randomTestResponse.
                if (json != null) {
                    randomTestResponse(json);
                } else {
                    GetMessageError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }
    /**
     * 车型考试
     * @param map  type   【json】
     * */
    public void checkTest(Map<String, String> map) {
        String url = new WCKCustom().linkPostUrl(WCKCustom.checkTest); // 车型考试url
        // This call uses JsonPost with JsonData because the reply is an object carrying
        // resp_code, not an array.
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, mainTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("checkTest", "request success");
                try {
                    // 0 forwards the full reply; any other code shows only the network toast.
                    switch (json.getInt("resp_code")) {
                        case 0:
                            checkTestResponse(json);
                            break;
                        default:
                            VolleyError();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }
    /**
     * 请求城市数据
     */
    public void City(Map<String, String> map) {
        // Posted under mainTag with the caller's map.
        String url = new WCKCustom().linkPostUrl(WCKCustom.city); // 城市url
        DataRequest jsonArrayRequest = new DataRequest(DataRequest.Mthod.JsonArrayPost, url, mainTag, map) {

            @Override
            protected void JsonArrayData(JSONArray json) {
                Log.v("City", "request success");
                // An empty or null array is reported with the network toast, since City has no
                // error hook of its own.
                if (json != null && json.length() > 0) {
                    CityResponse(json);
                } else {
                    VolleyError();
                }
            }

            @Override
            protected void Error(VolleyError error) {
                VolleyError();
            }

        };
    }

    /**
     * 设备注册
     */
    public void RegistDevice(Map<String, String> map) {
        // Failures are only logged: no toast and no hook, and the transport error path does not
        // call VolleyError.
        String url = new WCKCustom().linkPostUrl(WCKCustom.registDevice); // 设备注册url
        DataRequest jsonObjectRequest = new DataRequest(DataRequest.Mthod.JsonPost, url, personTag, map) {

            @Override
            protected void JsonData(JSONObject json) {
                Log.v("registDevice", "request success");
                try {
                    switch (json.getInt("resp_code")) {
                        case 0:
                            // The device_id string read from the reply goes to
                            // RegistDeviceResponse.
                            RegistDeviceResponse(json.getString("device_id"));
                            break;
                        case -3:
                            Log.e("RegistDevice", "参数错误");
                            break;
                        case -1:
                            Log.e("RegistDevice", "未提交参数");
                            break;
                        default:
                            Log.e("RegistDevice", "注册失败");
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("registDevice", e.toString());
                }
            }

            @Override
            protected void Error(VolleyError error) {
                Log.e("RegistDevice", "网络繁忙");
            }
        };
    }


    /**
     * 未登录的对话框
     *
     * @param listener 选择返回时的回调
     */
    private void NotLoginDialog(final NotLogin listener) {
        // Item order matters: index 0 is login and index 1 is back, matching the which cases
        // below.
        String[] arrays = {"去登录", "返回"};
        // A new dialog is built on the Activity for each -1 reply, so several such replies open
        // several dialogs.
        new AlertDialog.Builder(context).setTitle("您还未登录")
                .setItems(arrays, new DialogInterface.OnClickListener() {

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before acting, so it does not stay open over LoginActivity.
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // 跳转至登录
                                Intent intent = new Intent(context,
                                        LoginActivity.class);
                                // overridePendingTransition follows startActivity directly, since
                                // it sets the animation for the transition just started.
                                context.startActivity(intent);
                                context.overridePendingTransition(
                                        R.anim.push_right_in,
                                        R.anim.push_left_out);
                                // The application's exit runs after LoginActivity has been
                                // started.
                                SysApplication.getInstance().exit();
                                break;
                            case 1:
                                // 返回
                                listener.Back();
                                break;
                        }
                    }
                }).show();
    }
}
