/*
 * Shows another user's profile page. onCreate takes the user id from the "uid" extra, shows the
 * loading view and asks ApiWCK for that user's info. On a resp_code of 0, dataInit fills the
 * nickname, follow button and avatar, attaches the click listeners and reveals the content; any
 * failure shows the refresh view instead, whose click repeats the request. The follow button keeps
 * its next operation in a tag map that both dataInit and the follow callback rewrite, and the
 * entry rows open sibling activities that receive the same uid.
 */
package com.gallalio.zuoke.wencheka.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.util.AsyncShowImg;
import com.gallalio.zuoke.wencheka.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人的个人主页
 */
public class Hisperson extends BaseToolbar implements View.OnClickListener,
        ApiWCK.NotLogin {
    /**
     * Content container, made visible only once dataInit has run.
     */
    private ViewGroup first;

    private RoundImageView header;
    private TextView name;

    //加载和刷新
    private LinearLayout loadView, refurbish;
    /**
     * Entry rows of the profile; their listeners are attached in PersonClick, so taps on them do
     * nothing before user data has arrived.
     */
    public ViewGroup personHeader, personFocus, personFans, personAnswer, personQuestion, personShare;
    /**
     * Follow toggle; its tag is a map whose "is_attention" value is the operation the next click
     * will send.
     */
    private TextView focusButton;
    /**
     * Id of the displayed user; stays null when no "uid" extra was passed, in which case no info
     * request is made and ActivityCome does nothing.
     */
    private String uid;

    /**
     * 第一步：开始生成界面，缺省布局的内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.person_data);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.person_data_toolbar, getString(R.string.ic_his_perdon));
        first = (ViewGroup) findViewById(R.id.first);
        //初始化
        refurbish = (LinearLayout) findViewById(R.id.refurbish);
        // The refresh view gets its listener here, unlike the other rows, so it can be tapped even
        // when the very first request fails.
        refurbish.setOnClickListener(this);
        //获取控件
        loadView = (LinearLayout) findViewById(R.id.loadView);
        personHeader = (ViewGroup) findViewById(R.id.person_profie);
        header = (RoundImageView) findViewById(R.id.header);
        name = (TextView) findViewById(R.id.person_name_or_title);
        personFocus = (ViewGroup) findViewById(R.id.person_focus);
        personFans = (ViewGroup) findViewById(R.id.person_fans);
        personAnswer = (ViewGroup) findViewById(R.id.person_answer);
        personQuestion = (ViewGroup) findViewById(R.id.person_question);
        personShare = (ViewGroup) findViewById(R.id.person_share);
        // The share row is hidden here, although PersonClick still attaches a listener to it.
        personShare.setVisibility(View.GONE);
        focusButton = (TextView) findViewById(R.id.person_focus_b);
        //加载数据
        load();
        //获取前一个界面传递的信息和数据
        Bundle bundle = getIntent().getExtras();
        //存在数据
        if (bundle != null)
            if (bundle.getString("uid") != null) {
                // The uid is kept in a field because dataRequest and ActivityCome reuse it later.
                uid = bundle.getString("uid");
                Map<String, String> map = new HashMap<>();
                map.put("uid", uid);
                //获取数据
                userInfo(map);

            } else uid = null;
        else uid = null;
    }

    //刷新数据
    private void dataRequest() {
        //加载数据
        load();
        // A refresh repeats the onCreate request only when a uid was received; otherwise it just
        // shows the loading view.
        if (uid != null) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            //获取数据
            userInfo(map);

        }
    }

    //数据显示
    private void dataInit(JSONObject jsonObject) {
        try {
            // Each field is applied only if present and non-null, so a partial user object updates
            // just what it carries.
            if (!jsonObject.isNull("nick_name"))
                name.setText(jsonObject.getString("nick_name"));
            if (!jsonObject.isNull("is_attention")) {
                //data-attr数据
                Map<String, String> map = new HashMap<>();
                //有关注
                if (jsonObject.getString("is_attention").equals("1")) {
                    map.put("is_attention", "cancel");
                    focusButton.setTag(map);
                    focusButton.setText("取消关注");
                    focusButton.setBackgroundResource(R.drawable.radius_shape_gray);
                } else {
                    map.put("is_attention", "add");
                    focusButton.setTag(map);
                    focusButton.setText("+关注");
                    focusButton.setBackgroundResource(R.drawable.radius_shape_green);
                }
            }
            // avatar is read as an object, and only its "big" URL is passed on to RefreshUser.
            if (!jsonObject.isNull("avatar")) {
                Map<String, String> map = new HashMap<>();
                //头像
                map.put("big", jsonObject.getJSONObject("avatar").getString("big"));
                //更新用户信息
                RefreshUser(map);
            }
        } catch (JSONException e) {
            // A JSON error stops the remaining field updates but is not treated as a load failure:
            // the lines below still attach clicks and show the content.
            e.printStackTrace();
        }
        PersonClick();
        first.setVisibility(View.VISIBLE);
        LoadSuccess();
    }

    //点击事件
    private void PersonClick() {
        focusButton.setOnClickListener(this);
        personHeader.setOnClickListener(this);
        personFocus.setOnClickListener(this);
        personFans.setOnClickListener(this);
        personAnswer.setOnClickListener(this);
        personQuestion.setOnClickListener(this);
        personShare.setOnClickListener(this);
    }

    //刷新用户信息
    protected void RefreshUser(Map<String, String> map) {
        // The default image is set first so a stale image is not shown while AsyncShowImg fetches
        // the big avatar; the same drawable is passed to it as well.
        header.setImageResource(R.drawable.default_header);
        String bigHeader = map.get("big");
        new AsyncShowImg(bigHeader,
                header, R.drawable.default_header, false, this);
    }

    /**
     * 第四步：按钮事件的处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //关注按钮点击事件
            case R.id.person_focus_b:
                // The request names the displayed user as target and carries the operation read
                // from the button's tag.
                Map<String, String> params = new HashMap<>();
                params.put("target", uid);
                params.put("type", String.valueOf(1));
                //获取当前的关注操作
                Map<String, String> map = (Map<String, String>) focusButton.getTag();
                // The operation is captured as final for the callback. A missing operation (no
                // tag when the user data had no follow state) sends no request.
                final String operation = map == null ? null : map.get("is_attention");
                if (operation != null) {
                    //触发操作
                    params.put("operation", map.get("is_attention"));
                    //得到信息
                    new ApiWCK(this) {
                        @Override
                        public void AttentionOperationResponse() {
                            //触发操作成功，改变内容 data-attr
                            //data-attr数据
                            Map<String, String> map = new HashMap<>();
                            // On success the button flips relative to the operation just sent:
                            // after "add" it offers "cancel" on gray, after "cancel" it offers
                            // "add" on green.
                            if (operation.equals("add")) {
                                map.put("is_attention", "cancel");
                                focusButton.setTag(map);
                                focusButton.setText("取消关注");
                                focusButton.setBackgroundResource(R.drawable.radius_shape_gray);
                            } else {
                                map.put("is_attention", "add");
                                focusButton.setTag(map);
                                focusButton.setText("+关注");
                                focusButton.setBackgroundResource(R.drawable.radius_shape_green);
                            }
                        }
                    }.AttentionOperation(params, this);
                }
                break;
            case R.id.person_focus:
                // Each entry row opens its activity through ActivityCome, which passes the uid
                // along.
                ActivityCome(PersonFocusActivity.class);
                break;
            case R.id.person_fans:
                ActivityCome(PersonFansActivity.class);
                break;
            case R.id.person_answer:
                ActivityCome(PersonAnswerActivity.class);
                break;
            case R.id.person_question:
                ActivityCome(PersonQuestionActivity.class);
                break;
            case R.id.person_share:
                ActivityCome(PersonShareActivity.class);
                break;
            case R.id.refurbish:
                dataRequest();
                break;
            default:
                break;
        }
    }

    //页面跳转
    @Override
    protected void ActivityCome(Class c) {
        // With no uid, navigation is skipped; otherwise the target receives it under the same
        // "uid" key this activity reads in onCreate.
        if (uid != null) {
            Intent intent = new Intent(getApplicationContext(), c);
            Bundle bundle = new Bundle();
            //用户的id
            bundle.putString("uid", uid);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    /**
     * 第五步：监听页面返回事件，前端设置
     */
    @Override
    public void onBackPressed() {
        //参数传递，前端设置
        Intent intent = new Intent();
        // The caller receives RESULT_OK with the "option" extra set to the constant_close_drawer
        // string; the result must be set before super.onBackPressed, which finishes the activity.
        intent.putExtra("option", getResources().getString(R.string.constant_close_drawer));
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


    private void userInfo(Map<String, String> map) {
        new ApiWCK(this) {
            @Override
            public void UserInfoResponse(JSONObject jsonObject) {
                try {
                    // Only resp_code 0 counts as success and hands its "user" object to dataInit;
                    // every other code, a parse error, a network error or UserInfoError ends in
                    // LoadFailed.
                    switch (jsonObject.getInt("resp_code")) {
                        case 0:
                            dataInit(jsonObject.getJSONObject("user"));
                            break;
                        default:
                            LoadFailed();
                            break;
                    }
                } catch (JSONException e) {
                    LoadFailed();
                    Log.e("QuestionsAdd", e.toString());
                }
            }

            @Override
            public void VolleyError() {
                LoadFailed();
            }

            @Override
            public void UserInfoError() {
                LoadFailed();
            }
        }.UserInfo(map, this);
    }

    @Override
    public void Back() {
        // Back goes through onBackPressed so this path returns the same result as the back key.
        this.onBackPressed();
    }

    //加载失败
    public void LoadFailed() {
        // Failure hides the spinner and shows the refresh button, whose click runs dataRequest.
        loadView.setVisibility(View.GONE);
        refurbish.setVisibility(View.VISIBLE);
    }

    //加载成功
    public void LoadSuccess() {
        // Hides both overlays so nothing covers the content after a successful load.
        loadView.setVisibility(View.GONE);
        refurbish.setVisibility(View.GONE);
    }

    //正在加载
    public void load() {
        // Shows the spinner and hides the refresh view, so a retry cannot be started twice from
        // the same button.
        loadView.setVisibility(View.VISIBLE);
        refurbish.setVisibility(View.GONE);
    }
}
