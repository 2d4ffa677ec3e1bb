/*
 * Loads the signed-in user's profile from the server, fills the form, records which fields the
 * user edits, and on leaving offers to submit only those edits. onCreate finds the views and sets
 * up the locked drawer, then getData fills the fields; only after that does PersonProfileClick
 * attach the listeners, so loading is not counted as an edit. Text fields report changes through
 * the shared TextWatcher, while the sex dialog, birthday wheel and two-level region drawer write
 * their values into the same views or straight into params. onBackPressed reads personChange and
 * either leaves or calls EditProfile with params.
 */
package com.gallalio.zuoke.wencheka.ui.person;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.camera.ImageUtils;
import com.gallalio.zuoke.wencheka.tools.dialog.SexDialog;
import com.gallalio.zuoke.wencheka.tools.request.PostUploadJsonObjectRequest;
import com.gallalio.zuoke.wencheka.tools.util.AsyncShowImg;
import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.widget.RoundImageView;
import com.gallalio.zuoke.wencheka.widget.ToolToast;
import com.gallalio.zuoke.wencheka.widget.wheelview.BirthdayDataPick;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for clicks, text changes, the birthday and sex dialogs, the
 * not-logged-in callback and upload progress, so all of these callbacks share the fields below.
 */
public class PersonProfileActivity extends ImageUtils implements View.OnClickListener, TextWatcher, BirthdayDataPick.ccClickListener, SexDialog.ccClickListener, ApiWCK.NotLogin, PostUploadJsonObjectRequest.UploadListener {

    /**
     * Static, so one flag is shared by every instance. It is reset in PersonProfileInit so a newly
     * created screen starts unchanged.
     */
    private static Boolean personChange = false;
    private RoundImageView personHeaderRevise;
    private EditText workUnit;
    private TextView phone;
    private TextView birthday;
    private EditText nickName;
    private EditText brief;
    private EditText email;
    private EditText region;
    private TextView sex;
    private BirthdayDataPick.Builder birthdayPicker;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private View city;
    /**
     * False while the drawer lists provinces and true once a province was tapped and its cities
     * are listed. onDrawerClosed sets it back to false.
     */
    private boolean isCity = false;
    /**
     * Name of the province tapped last, used as the prefix of the region text. Closing the drawer
     * does not clear it.
     */
    private String province = null;
    private SexDialog.Builder sexDialog;
    private LinearLayout loadView;
    private LinearLayout refurbish;
    /**
     * Row container inside the current drawer header. getCity replaces it each time it inflates a
     * new header, and createNV appends rows to it.
     */
    private LinearLayout linearLayout;

    /**
     * Birthday parts as text. onClick passes them through Integer.parseInt to seed the wheel, so
     * they must stay numeric. The defaults match the 1980年01月01日 text shown when the server has no
     * birthday.
     */
    private String year = "1980";
    private String month = "01";
    private String day = "01";
    /**
     * Holds only edited fields (and sex), keyed by the names the server expects. This map is what
     * EditProfile submits, so an untouched field is never sent.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * The after and before fields are snapshots of all six watched views. Comparing each pair
     * tells afterTextChanged which view the shared watcher fired for.
     */
    private String afterNickName;
    private String afterBirthday;
    private String afterRegion;
    private String afterWorkUnit;
    private String afterEmail;
    private String afterBrief;
    private String beforeNickName;
    private String beforeBirthday;
    private String beforeRegion;
    private String beforeWorkUnit;
    private String beforeEmail;
    private String beforeBrief;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();//检查主题
        setContentView(R.layout.person_profile);
        SysApplication.getInstance().addBetweenActivity(this);
        //Toolbar初始化
        ActionBarInit(R.id.person_profie_toolbar, getString(R.string.ic_person_profile_grey));
        //控件初始化
        PersonProfileInit();
        //DrawerLayout初始化
        DrawerLayoutInit();
        // Runs after both init steps, because its callbacks write into the views found there.
        getData();
    }

    private void PersonProfileInit() {
        personChange = false;
        refurbish = (LinearLayout) findViewById(R.id.refurbish);
        refurbish.setOnClickListener(this);
        loadView= (LinearLayout) findViewById(R.id.loadView);
        //页面的所有控件
        personHeaderRevise = (RoundImageView) findViewById(R.id.person_profie_header_revise);
        nickName = (EditText) findViewById(R.id.person_profie_nick_name);
        region = (EditText) findViewById(R.id.person_profie_region);
        workUnit = (EditText) findViewById(R.id.person_profie_work_unit);
        sex = (TextView) findViewById(R.id.person_profie_sex);
        phone = (TextView) findViewById(R.id.person_profie_phone);
        email = (EditText) findViewById(R.id.person_profie_email);
        birthday = (TextView) findViewById(R.id.person_profie_birthday);
        brief = (EditText) findViewById(R.id.person_profie_brief);

        //地区id，默认为0
        region.setTag(0);

        CameraImgInit(personHeaderRevise, true, this);
    }

    private void DrawerLayoutInit() {
        //DrawerLayout和它的子控件地址引用
        drawerLayout = (DrawerLayout) findViewById(R.id.person_profie_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.person_profie_nav_view);
        //抽屉的监听器
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // DrawerLayout打开时做的事
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                LIFT_INIT = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // DrawerLayout关闭时做的事
                navigationView.removeHeaderView(city);
                isCity = false;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                LIFT_INIT = true;
            }
        });
        //默认状态是要锁定的
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Attaches the text watcher and the click listeners. It is called only from UserInfoResponse
     * after the server values are set, so filling the fields neither sets personChange nor puts
     * unedited values into params. From then on any text change counts as an edit, including text
     * set by a picker.
     */
    private void PersonProfileClick() {

        //生日滑轮的创建
        birthdayPicker = new BirthdayDataPick.Builder(this);

        nickName.addTextChangedListener(this);
        region.addTextChangedListener(this);
        workUnit.addTextChangedListener(this);
        email.addTextChangedListener(this);
        birthday.addTextChangedListener(this);
        brief.addTextChangedListener(this);

        //头像修改按钮
        personHeaderRevise.setOnClickListener(this);
        //时间选择器确定和取消
        birthdayPicker.setccClickListener(this);
        //地区按钮
        region.setOnClickListener(this);
        //性别按钮
        sex.setOnClickListener(this);
        //生日按钮
        birthday.setOnClickListener(this);
    }

    /**
     * Shows the loader and requests the user info. Success fills the form and hides the loader; a
     * JSON or user-info error shows the retry row; a network error also opens ProfileErrorDialog.
     */
    private void getData() {
        load();
        // Empty local map that hides the params field, so pending edits are not sent with this
        // request.
        Map<String, String> params = new HashMap<>();

        new ApiWCK(this) {
            @Override
            public void UserInfoResponse(JSONObject response) {
                try {
                    //获取用户信息
                    JSONObject user = response.getJSONObject("user");
                    JSONObject regionJson = user.getJSONObject("region");
                    //给控件赋值
                    nickName.setText(user.getString("nick_name"));

                    // A negative region_id shows only the region name. Otherwise province and
                    // region are joined, for example province A and region B show as "A-B".
                    region.setText((regionJson.getInt("region_id") < 0) ? regionJson.getString("region_name") : regionJson.getString("province_name") + "-" + regionJson.getString("region_name"));

                    // A null work unit or brief shows 无. That text then becomes the starting value
                    // the watcher compares against.
                    workUnit.setText((user.isNull("work_unit")) ? "无" : user.getString("work_unit"));
                    // Server value 1 shows 男 and any other value shows 女. confirmsex sends 1 and 0
                    // to match.
                    sex.setText((user.getInt("sex") == 1) ? "男" : "女");

                    phone.setText(user.getString("phone"));
                    email.setText(user.getString("email"));

                    if (!user.isNull("birthday")) {
                        // Reads characters 0–4, 5–7 and 8–10 as year, month and day. For example
                        // "1990-05-03" gives "1990", "05" and "03", shown as 1990年05月03日.
                        String birthdayValue = user.getString("birthday");
                        year = birthdayValue.substring(0, 4);
                        month = birthdayValue.substring(5, 7);
                        day = birthdayValue.substring(8, 10);
                        birthday.setText(year + "年" + month + "月" + day + "日");
                    } else {
                        birthday.setText("1980年01月01日");
                    }

                    brief.setText((user.isNull("brief")) ? "无" : user.getString("brief"));

                    //得到头像链接
                    String url = null;
                    if (!user.isNull("avatar")) //判断avatar这一子对象存在
                        url = user.getJSONObject("avatar").getString("small");

                    //不管有没使用头像,以下语句都会给头像框一个默认颜色或用户自定图片
                    new AsyncShowImg(url, personHeaderRevise, R.drawable.default_header, false, getApplicationContext());

                    // Must stay after all setText calls above, for the reason given on
                    // PersonProfileClick.
                    PersonProfileClick();

                    LoadSuccess();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // If parsing fails before PersonProfileClick, the listeners are not attached
                    // and the retry row is shown.
                    LoadFailed();
                }
            }

            @Override
            public void VolleyError() {
                LoadFailed();
                ProfileErrorDialog();
            }

            @Override
            public void UserInfoError() {
                LoadFailed();
            }
        }.UserInfo(params, this);
    }

    /**
     * Adds one tappable row to the list in the drawer. withDivider adds a divider under the row.
     * Callers pass false only for the last row.
     */
    private void createNV(final String name, final int id,final  Boolean withDivider) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setText(name);
        tv.setId(id);
        tv.setTextSize(20);
        tv.setClickable(true);

        // Rows act on two levels. A province tap loads that province's cities into the drawer. A
        // city tap stores its id and text in the region field and closes the drawer.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCity) {
                    //User的地址id提交要用
                    region.setTag(id);
                    region.setText((province != null) ? province + "-" + name : name);
                    //市已经选择，需关闭市省份界面了。
                    drawerLayout.closeDrawer(GravityCompat.END);
                } else {
                    //选择了省，之后则显示选择市
                    isCity = true;
                    //刷新市一级需要
                    province = name;
                    // Removes the province header before getCity builds the city list for this id,
                    // so the drawer shows only one list at a time.
                    navigationView.removeHeaderView(city);
                    getCity(name, id);
                }
            }
        });

        // A 6dp inset converted to pixels, applied to the left, top and bottom, with none on the
        // right.
        int padding = DisplayUtil.dip2px(this, 6);
        tv.setPadding(padding, padding, 0, padding);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(tv);
        if (withDivider)
            linearLayout.addView(Util.HLine(this));
    }

    /**
     * Builds a new header titled with title and holding an empty row container, opens the drawer
     * at once, then asks for the regions whose parent is parentId. The region tap passes 0 to get
     * the province list.
     */
    private void getCity(String title, final int parentId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        city = inflater.inflate(R.layout.car_elite_select_car_model_detail, null);
        ImageView cityImg = (ImageView) city.findViewById(R.id.car_model);
        TextView cityName = (TextView) city.findViewById(R.id.car_name);
        linearLayout = (LinearLayout) city.findViewById(R.id.car_linear);

        // The layout has an image slot that this list does not use, so it is hidden.
        cityImg.setVisibility(View.GONE);

        cityName.setText(title);

        //打开地区选择的抽屉
        drawerLayout.openDrawer(GravityCompat.END);

        Map<String, String> params = new HashMap<>();
        params.put("parent_region", parentId + "");

        new ApiWCK(this) {
            @Override
            public void CityResponse(JSONArray response) {
                // Adds the header together with the last row, so it is attached once every row
                // exists. An empty array adds no header, leaving the drawer open with an empty
                // list.
                int length = response.length();
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject cityJson = response.getJSONObject(i);
                        String name = cityJson.getString("region_name");
                        int id = cityJson.getInt("region_id");
                        if (i == length - 1) {
                            createNV(name, id,false);
                            navigationView.addHeaderView(city);
                        } else
                            createNV(name, id,true);
                    } catch (JSONException e) {
                        // Calls this class's VolleyError, which closes the drawer. The loop then
                        // goes on with the next entry.
                        VolleyError();
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void VolleyError() {
                super.VolleyError();
                //关闭地区选择的抽屉
                drawerLayout.closeDrawer(GravityCompat.END);
            }
        }.City(params);

    }

    /**
     * Choice 0 reloads through getData. Choice 1 leaves through onBackPressed, so its drawer and
     * unsaved-change checks still apply.
     */
    private void ProfileErrorDialog() {
        String[] choices = {"再次请求", "返回"};
        new AlertDialog.Builder(this)
                .setTitle("个人资料请求出错")
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                getData();
                                break;
                            case 1:
                                onBackPressed();
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            //头像的修改
            case R.id.person_profie_header_revise:
                showImagePickDialog();
                break;
            //地区的显示，弹出地区的页面
            case R.id.person_profie_region:
                // Parent id 0 requests the province list. The title 省份 heads the drawer.
                getCity("省份", 0);
                break;
            //性别的修改
            case R.id.person_profie_sex:
                // The current text sets the dialog's starting choice: true when it shows 男.
                if (sex.getText().toString().equals("男"))
                    sexDialog = new SexDialog.Builder(this, true);
                else
                    sexDialog = new SexDialog.Builder(this, false);
                //性别确定和取消的接口
                sexDialog.setccClickListener(this);
                sexDialog.create().show();
                break;
            //生日的修改，弹出一个时间的滑轮
            case R.id.person_profie_birthday:
                // With the defaults "1980", "01", "01", the wheel opens at 1980, 1, 1.
                birthdayPicker.setYMD(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                birthdayPicker.create().show();
                break;
            // The retry row reloads the whole profile.
            case R.id.refurbish:
                getData();
                break;
        }
    }

    /**
     * Choice 0 opens the camera and choice 1 opens the gallery. The 返回 button only closes the
     * dialog.
     */
    public void showImagePickDialog() {
        String[] choices = {"拍照", "从手机中选择"};
        new AlertDialog.Builder(this)
                .setTitle("获取图片方式")
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                openCameraImage();
                                break;
                            case 1:
                                openLocalImage();
                                break;
                        }
                    }
                })
                .setNegativeButton("返回", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //裁剪完成后上传头像
        if (requestCode == 5003 && cropImageUri != null) {
            // Turns the crop result into a file path and uploads the avatar only if that file
            // exists. This activity is the upload listener, and its onUpload ignores progress.
            String path = getRealPathFromURI(cropImageUri);
            File file = new File(path);
            if (file != null && FileOperation.isFileExist(file))
                new ApiWCK(this).EditAvatar(file, this);
        }
    }


    /**
     * One watcher serves six views, so it snapshots all of them. Only the view being edited will
     * differ from its snapshot in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeNickName = nickName.getText().toString();
        beforeRegion = region.getText().toString();
        beforeWorkUnit = workUnit.getText().toString();
        beforeEmail = email.getText().toString();
        beforeBirthday = birthday.getText().toString();
        beforeBrief = brief.getText().toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text change sets the flag, even replacing text with the same text. onBackPressed
        // uses it to decide whether to ask about saving.
        personChange = true;
    }

    /**
     * A later edit overwrites the earlier value under the same key. A field that is edited and
     * then restored keeps its key, now holding the original value.
     */
    @Override
    public void afterTextChanged(Editable s) {
        afterNickName = nickName.getText().toString();
        afterRegion = region.getText().toString();
        afterWorkUnit = workUnit.getText().toString();
        afterEmail = email.getText().toString();
        afterBirthday = birthday.getText().toString();
        afterBrief = brief.getText().toString();
        if (!afterNickName.equals(beforeNickName))
            params.put("nick_name", afterNickName);

        if (!afterRegion.equals(beforeRegion)) {
            // The region is sent as its id from the tag, not as its text. createNV sets the tag
            // before setText so that the new id is read here.
            params.put("region", region.getTag().toString());
        }
        if (!afterWorkUnit.equals(beforeWorkUnit))
            params.put("work_unit", afterWorkUnit);

        if (!afterEmail.equals(beforeEmail))
            params.put("email", afterEmail);

        if (!afterBirthday.equals(beforeBirthday)) {
            // For example "1990年05月03日" becomes "1990-05-03日" and then "1990-05-03". Text set by
            // confirm may lack zero padding, so "1990年5月3日" becomes "1990-5-3".
            afterBirthday = afterBirthday.replaceAll("[年月]", "-");
            afterBirthday = afterBirthday.replaceAll("日", "");
            params.put("birthday", afterBirthday);
        }

        if (!afterBrief.equals(beforeBrief))
            params.put("brief", afterBrief);
    }

    @Override
    public void onBackPressed() {
        // Checks run in order: an open drawer is closed first, then unsaved edits prompt the
        // dialog, and only otherwise does normal back run.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END))
            drawerLayout.closeDrawer(GravityCompat.END);
        else if (personChange) {
            String[] choices = {"不修改", "修改"};
            new AlertDialog.Builder(this)
                    .setTitle("修改个人信息")
                    .setItems(choices, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                case 0:
                                    // Discarding goes to the parent screen only when one is
                                    // declared. Otherwise the dialog closes and the screen stays.
                                    if (getParentActivityIntent() != null) {
                                        startActivityForResult(getParentActivityIntent(), 0);
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                                        SysApplication.getInstance().finishBetweenActivity();
                                    }
                                    break;
                                case 1:
                                    // Shows the loader while the edit request runs. Both
                                    // EditProfile callbacks hide it again.
                                    findViewById(R.id.loadView).setVisibility(View.VISIBLE);
                                    EditProfile();
                                    break;
                            }
                        }
                    })
                    .setNegativeButton("返回", null)
                    .show();
        } else super.onBackPressed();
    }

    /**
     * Submits the params map. On success it hides the loader and, when a parent screen is
     * declared, saves a changed nickname locally and goes to that screen.
     */
    private void EditProfile() {
        new ApiWCK(this) {
            @Override
            @TargetApi(16)
            public void EditpProfileResponse() {
                findViewById(R.id.loadView).setVisibility(View.GONE);
                if (getParentActivityIntent() != null) {
                    // Only the nickname is copied to the default preferences, under
                    // BaseDrawerLayout.userNickName. commit writes it before navigation starts.
                    if (params.containsKey("nick_name")) {
                        //昵称已修改，同步保存到本地
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString(BaseDrawerLayout.userNickName, params.get("nick_name"));
                        edit.commit();
                    }
                    startActivityForResult(getParentActivityIntent(), 0);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    SysApplication.getInstance().finishBetweenActivity();
                }
            }
            @Override
            public void EditpProfileError() {
                // On failure the screen, params and personChange stay as they were, so pressing
                // back offers the save dialog again.
                findViewById(R.id.loadView).setVisibility(View.GONE);
                ToolToast.buildToast(PersonProfileActivity.this, "个人资料修改失败!", 1000).show();
            }
        }.EditpProfile(params, this);
    }

    /**
     * Birthday确定按钮接口
     */
    @Override
    public void confirm() {
        // Setting the text fires the TextWatcher, which puts the new birthday into params. The
        // year, month and day fields seed the wheel when it opens again.
        Map<String, Integer> map = birthdayPicker.getBirthday();
        // The map holds Integers, so a month of 5 becomes "5" rather than "05". Integer.parseInt
        // in onClick still reads it.
        year = String.valueOf(map.get("year"));
        month = String.valueOf(map.get("month"));
        day = String.valueOf(map.get("day"));
        birthday.setText(map.get("year") + "年" + map.get("month") + "月" + map.get("day") + "日");
        birthday.setTag(map);
    }

    /**
     * The sex view has no text watcher, so this method writes params and personChange itself.
     * Picking the sex already shown changes nothing.
     */
    @Override
    public void confirmsex() {
        if (sexDialog.getSex()) { //男
            if (sex.getText().toString().equals("女")) { //以前是女的
                sex.setText("男");
                params.put("sex", String.valueOf(1));
                personChange=true;
            }
        } else {//女
            if (sex.getText().toString().equals("男")) {//以前是男的
                sex.setText("女");
                params.put("sex", String.valueOf(0));
                personChange=true;
            }
        }
    }

    /**
     * Closing the wheel without confirming leaves the birthday text, its parts and params
     * unchanged.
     */
    @Override
    public void cancel() {

    }

    /**
     * The not-logged-in callback leaves through onBackPressed, so an open drawer or unsaved edits
     * are handled first.
     */
    @Override
    public void Back() {
        onBackPressed();
    }

    @Override
    public void onUpload(long totalLength, long length) {

    }

    /**
     * The three loader states: failed shows the retry row; success hides both views; load shows
     * only the loader.
     */
    private void LoadFailed() {
        loadView.setVisibility(View.GONE);
        refurbish.setVisibility(View.VISIBLE);
    }

    private void LoadSuccess() {
        loadView.setVisibility(View.GONE);
        refurbish.setVisibility(View.GONE);
    }

    private void load() {
        loadView.setVisibility(View.VISIBLE);
        refurbish.setVisibility(View.GONE);
    }

}
