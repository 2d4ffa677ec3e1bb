/*
 * Shows one question and its answers. The question id comes from the "id" query parameter of a
 * view link or from a "qid" extra. The question is fetched first; its HTML description goes into a
 * WebView with script bridges, and its counts and follow state fill the header. Only after that
 * are the action buttons wired and the first answer page requested, which is then paged into a
 * pull-to-refresh list. A Handler sizes the description after layout: message 0 clips it to a
 * fifth of the screen, and message 1 animates between that height and the free screen space. Menu
 * actions share, edit or mark the question resolved, using the stored question JSON.
 */
package com.gallalio.zuoke.wencheka.ui.question;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.animator.ResizeAnimation;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.api.ThreadPool;
import com.gallalio.zuoke.wencheka.api.WCKCustom;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.share.AppConstants;
import com.gallalio.zuoke.wencheka.share.Gidedalog;
import com.gallalio.zuoke.wencheka.style.StyleAnswer;
import com.gallalio.zuoke.wencheka.tools.dialog.DialogEditState;
import com.gallalio.zuoke.wencheka.tools.dialog.DialogRepeatAnswer;
import com.gallalio.zuoke.wencheka.tools.html.MatchHtmlElementAttrValue;
import com.gallalio.zuoke.wencheka.tools.html.WebCacheImg;
import com.gallalio.zuoke.wencheka.tools.html.webHtml;
import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.ui.ReportAlertDialog;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AEAnswerActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AESelectCarModelActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.HSAEData;
import com.gallalio.zuoke.wencheka.widget.InnerWebView;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, the expand checkbox, layout passes, list rows,
 * paging, its dialogs and request callbacks, so each interface method dispatches on view or item
 * id.
 */
public class QuestionDetailActivity extends BaseToolbar implements AdapterView.OnItemClickListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, ViewTreeObserver.OnGlobalLayoutListener, ApiWCK.NotLogin, ReportAlertDialog.Builder.BackListener, DialogEditState.ccClickListener, ListViewLayout.OnItemClickListener, ListViewLayout.OnRefreshLoadListener {
    private InnerWebView qd_data;
    /**
     * True while the description is shown at full height; it is flipped by message 1 as soon as
     * each resize animation starts.
     */
    private boolean expanded = false;
    private View line;
    private LinearLayout refurbish;
    private CheckBox launch;
    /**
     * Parameters for the question request; it holds only "qid", which is put again on each retry.
     */
    private Map<String, String> parm = new HashMap<>();
    /**
     * Answer rows shared with the StyleAnswer adapter, so they are changed in place and the
     * adapter notified rather than the list replaced.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private StyleAnswer listviewDataMatch;
    private ListViewLayout listView;
    private TextView qd_solve_state;
    private TextView qd_read_number;
    private TextView qd_from;
    private TextView qd_focus_number;
    private TextView qd_answer_number;
    private ViewGroup addAnswer;
    private LinearLayout loadView;
    private TextView qd_title;
    /**
     * Title passed to the invite screen; it keeps this default until a question response has been
     * parsed.
     */
    private String title = "unknown";
    /**
     * The "result" object of the question response; null until it arrives, then read by the menu,
     * the add-answer flow and the edit and share actions.
     */
    private JSONObject questionData;
    private ViewGroup promptMessage;
    private ThreadPool mythread;
    private String qid;
    private ViewGroup toolbar;
    private ViewGroup foucs_click;
    private ViewGroup first;
    private MenuItem menuEdit;
    /**
     * Height the description is clipped to, one fifth of the screen height; on a 1920 pixel screen
     * it is 384.
     */
    private int collapsedHeight;
    private int screenHeight;
    /**
     * True until the first layout pass after the description loads; while it is true, the script
     * bridge method registers another layout listener.
     */
    private boolean awaitingLayout = true;
    private TextView foucs_text;
    private MenuItem menuShare;
    private ImageView invite_img;
    private ImageView add_answer_img;
    private ImageView foucs_img;
    private ImageView report_img;
    /**
     * Count of answers received so far, sent as the offset of the next page request.
     */
    private int listSize = 0;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before view init finds views, and view init
        // must set qid before data init puts it in the request.
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.aq_answer_list);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.help_quesiotn_detail_toolbar, getString(R.string.ic_help_question_detail_grey));
        QuestionsDetailViewInit();
        QuestionsDetailDataInit();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void QuestionsDetailViewInit() {
        first = (ViewGroup) findViewById(R.id.first);
        // Hidden until webviewHeight has sized the description, so the header block and the list
        // appear together.
        first.setVisibility(View.INVISIBLE);
        refurbish = (LinearLayout) findViewById(R.id.refurbish);
        loadView = (LinearLayout) findViewById(R.id.loadView);
        refurbish.setOnClickListener(this);
        launch = (CheckBox) findViewById(R.id.launch);
        addAnswer = (ViewGroup) findViewById(R.id.question_add_answer);
        listView = (ListViewLayout) findViewById(R.id.help_quesiotn_list);
        listView.setOnRefreshLoadListener(this);
        listView.setOnItemClickListener(this);
        // The adapter is bound to the shared list field, which the paging methods fill.
        listviewDataMatch = new StyleAnswer(this, list);
        listView.setAdapter(listviewDataMatch);
        promptMessage = (ViewGroup) findViewById(R.id.prompt_message);
        toolbar = (ViewGroup) findViewById(R.id.help_quesiotn_detail_toolbar);
        qd_title = (TextView) findViewById(R.id.qd_title);
        qd_data = (InnerWebView) findViewById(R.id.qd_data);
        qd_focus_number = (TextView) findViewById(R.id.qd_focus_number);
        qd_answer_number = (TextView) findViewById(R.id.qd_answer_number);
        qd_read_number = (TextView) findViewById(R.id.qd_read_number);
        qd_solve_state = (TextView) findViewById(R.id.qd_solve_state);
        qd_from = (TextView) findViewById(R.id.qd_from);
        foucs_click = (ViewGroup) findViewById(R.id.foucs_click);
        foucs_text = (TextView) findViewById(R.id.foucs_text);
        line = findViewById(R.id.line);
        invite_img = (ImageView) findViewById(R.id.invite_img);
        add_answer_img = (ImageView) findViewById(R.id.add_answer_img);
        foucs_img = (ImageView) findViewById(R.id.foucs_img);
        report_img = (ImageView) findViewById(R.id.report_img);
        // Night mode swaps the four action icons and gives the WebView the night background; day
        // mode only sets the day background.
        if (Util.isNightModel(getApplicationContext())) {
            invite_img.setImageResource(R.drawable.ic_quick_contacts_mail_green600_48dp_night);
            add_answer_img.setImageResource(R.drawable.ic_insert_comment_green600_48dp_night);
            foucs_img.setImageResource(R.drawable.ic_note_add_green600_48dp_night);
            report_img.setImageResource(R.drawable.ic_report_problem_green600_48dp_night);
            qd_data.setBackgroundColor(getResources().getColor(R.color.night_windows_bg));
        } else {
            qd_data.setBackgroundColor(getResources().getColor(R.color.day_windows_bg));
        }
        // Script is enabled for the bridges that qcNumberWriteData registers and the description
        // page calls into.
        qd_data.getSettings().setJavaScriptEnabled(true);
        qd_data.getSettings().setLoadWithOverviewMode(true);
        qd_data.requestFocus();
        qd_data.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    QuestionDetailActivity.this.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e("QuestionDetail", e.toString());
                }
                return true;
            }
        });
        qd_data.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Stays hidden until qcNumberWriteData has loaded the description HTML.
        qd_data.setVisibility(View.GONE);
        Intent intent = getIntent();
        String action = intent.getAction();
        // A view intent carries the id as the "id" query parameter of its link, and without a link
        // qid stays null; other starts pass it as the "qid" extra.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                qid = uri.getQueryParameter("id");
            }

        } else {
            qid = intent.getStringExtra("qid");
        }
    }

    /**
     * Also run by the retry button: it shows the spinner, recomputes the heights and fetches the
     * question again.
     */
    private void QuestionsDetailDataInit() {
        load();
        screenWHSeting();
        parm.put("qid", qid);
        QuestionsDetailData(parm);
    }

    public void screenWHSeting() {
        screenHeight = DisplayUtil.getScreenH(getApplicationContext());
        // Integer division: a 1918 pixel screen gives 383.
        collapsedHeight = DisplayUtil.getScreenH(getApplicationContext()) / 5;
    }

    /**
     * Layout params last given to the description by webviewHeight.
     */
    LinearLayout.LayoutParams lp;

    /**
     * Runs for message 0. Sizing is skipped while the expand checkbox is visible, so a clip, once
     * applied, is kept; a description shorter than the clip is measured again on each call. With
     * collapsedHeight 384, a measured height of 384 or more clips it to 384 and shows the
     * checkbox; 383 keeps wrap-content and hides the checkbox.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void webviewHeight() {
        if (launch.getVisibility() != View.VISIBLE) {
            if (qd_data.getMeasuredHeight() > collapsedHeight - 1) {
                lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, collapsedHeight);
                qd_data.setLayoutParams(lp);
                qd_data.setFilled(true);
                launch.setVisibility(View.VISIBLE);
            } else {
                lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                qd_data.setLayoutParams(lp);
                launch.setVisibility(View.GONE);
                qd_data.setFilled(false);
            }
            setListViewContent(0);

        }
        // Only the first call reveals the header block and hides the loading and retry views;
        // later calls find it visible and leave them.
        if (first.getVisibility() != View.VISIBLE) {
            first.setVisibility(View.VISIBLE);
            LoadSucess();
        }
    }

    private void setListViewContent(int i) {
        switch (i) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                break;
        }

    }

    /**
     * Called from qcNumberWriteData once the question has been written, which is where the follow
     * tag is set. It attaches the action listeners, then requests the first answer page at the
     * current offset.
     */
    private void QuestionClick() {
        ViewGroup invitePeopleAnswer = (ViewGroup) findViewById(R.id.aq_answer_invite_people);
        ViewGroup report = (ViewGroup) findViewById(R.id.report);
        report.setOnClickListener(this);
        foucs_click.setOnClickListener(this);
        launch.setOnCheckedChangeListener(this);
        addAnswer.setOnClickListener(this);
        promptMessage.setOnClickListener(this);
        invitePeopleAnswer.setOnClickListener(this);
        QuestionsDetailListCreatData(qid);
    }

    /**
     * The three methods below switch between the loading spinner, the retry view and neither.
     */
    public void LoadFailed() {
        loadView.setVisibility(View.GONE);
        refurbish.setVisibility(View.VISIBLE);
    }

    public void LoadSucess() {
        loadView.setVisibility(View.GONE);
        refurbish.setVisibility(View.GONE);
    }

    public void load() {
        loadView.setVisibility(View.VISIBLE);
        refurbish.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prompt_message:
                // Tapping the prompt bar flips the checkbox, which reaches onCheckedChanged and
                // posts message 1, so both controls toggle the description the same way.
                if (launch
                        .isChecked()) {
                    launch.setChecked(false);
                } else {
                    launch.setChecked(true);
                }
                break;
            case R.id.foucs_click:
                // Disabled until the response arrives, so a second tap cannot send a second follow
                // request meanwhile.
                foucs_click.setClickable(false);
                Map<String, String> params = new HashMap<String, String>();
                params.put("target", qid);
                params.put("type", String.valueOf(2));
                // The tag holds the operation to send next, "add" when not followed and "cancel"
                // when followed, as set by qcNumberWriteData.
                Map<String, String> map = (Map<String, String>) foucs_click.getTag();
                final String operation = map.get("is_attention");
                if (operation != null) {
                    params.put("operation", map.get("is_attention"));
                    new ApiWCK(QuestionDetailActivity.this) {
                        @Override
                        public void AttentionOperationResponse() {
                            // On success the tag and label swap to the opposite operation, so the
                            // next tap reverses this one; after "add" succeeds, the next tap sends
                            // "cancel".
                            Map<String, String> map = new HashMap<String, String>();
                            if (operation.equals("add")) {
                                map.put("is_attention", "cancel");
                                foucs_text.setText("取消关注");
                            } else {
                                map.put("is_attention", "add");
                                foucs_text.setText("+关注");
                            }
                            foucs_click.setTag(map);
                            foucs_click.setClickable(true);
                        }
                    }
                            .AttentionOperation(params, this);
                }

                break;
            case R.id.question_add_answer:
                // Re-enabled by hasAnswer's response handler or its error handler.
                addAnswer.setClickable(false);
                hasAnswer();
                break;
            case R.id.aq_answer_invite_people:
                // The title may still be its default if the question response could not be parsed.
                Intent intent = new Intent(
                        this,
                        QuestionInvitePeopleAnswerActivity.class);
                intent.putExtra("qid", qid);
                intent.putExtra("title", title);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_left_out);
                break;
            case R.id.report:
                // The report dialog gets the same type value 2 that the follow request sends,
                // together with this question's id.
                new ReportAlertDialog.Builder(this, String.valueOf(2), qid, this).create().show();
                break;
            case R.id.refurbish:
                // Retry after a failed question load.
                QuestionsDetailDataInit();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server whether the user already answered this question; "action" chooses the next
     * step. "0" opens the answer editor with type 0. "1" and "2" show the repeat-answer dialog
     * with the existing content, and "1" also passes the answer's "aid". Any other value only
     * re-enables the button.
     */
    private void hasAnswer() {
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("qid", qid);
        new ApiWCK(QuestionDetailActivity.this) {
            @Override
            public void hasAnswerResponse(JSONObject response) {
                try {
                    Bundle bundle = new Bundle();
                    // Reads questionData, which is set by the time the button is wired, since
                    // wiring happens after the question response.
                    bundle.putInt("qid", questionData.getInt("qid"));
                    bundle.putString("title", questionData.getString("title"));
                    if (response.getString("action").equals("0")) {
                        Intent intent = new Intent(getApplicationContext(), AEAnswerActivity.class);
                        bundle.putInt("type", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_left_out);
                    } else if (response.getString("action").equals("2")) {
                        JSONObject answerData = response.getJSONObject("detail");
                        bundle.putInt("type", 2);
                        bundle.putString("content", answerData.getString("content"));
                        new DialogRepeatAnswer.Builder(QuestionDetailActivity.this, bundle).create().show();
                    } else if (response.getString("action").equals("1")) {
                        JSONObject answerData = response.getJSONObject("detail");
                        bundle.putInt("type", 1);
                        bundle.putString("aid", answerData.getString("aid"));
                        bundle.putString("content", answerData.getString("content"));
                        new DialogRepeatAnswer.Builder(QuestionDetailActivity.this, bundle).create().show();
                    }
                } catch (JSONException e) {
                    Log.e("QuestionsAdd", e.toString());
                    // A malformed response takes the same path as a network error, which
                    // re-enables the button before the parent handler runs.
                    VolleyError();
                }
                addAnswer.setClickable(true);
            }
            @Override
            public void VolleyError() {
                addAnswer.setClickable(true);
                super.VolleyError();
            }
        }
                .hasAnswer(hashMap, this);
    }

    /**
     * Turns one page response into adapter rows appended to the list. A page of fewer than 15
     * items marks the list as ended. listSize grows by the page length before parsing, so rows
     * parsed before a failure stay and the offset still counts the whole page. Pages of 15 and
     * then 7 give offsets 0 and 15, then listSize 22 and the end mark.
     */
    private List<Map<String, Object>> transformListviewListData(JSONObject data) {
        JSONObject singleData;
        try {
            JSONArray listdata = data
                    .getJSONArray("total_list");
            if (listdata.length() < 15) {
                listView.setEnd();
            }
            listSize += listdata.length();
            for (int i = 0; i < listdata.length(); i++) {
                singleData = listdata.getJSONObject(i);
                JSONObject user = singleData.getJSONObject("user");
                Map<String, Object> map = new HashMap<String, Object>();
                // A missing avatar is stored as "none" so every row has a header value for the
                // adapter.
                if (!user.isNull("avatar")) {
                    map.put("comprehen_header",
                            user.getJSONObject("avatar").getString("middle"));
                } else {
                    map.put("comprehen_header", "none");
                }
                map.put("comprehen_title", user.getString("nick_name"));
                map.put(
                        "comprehen_data",
                        singleData.getString("content"));
                // Each count is formatted by carClass.valueSwitch together with its field name.
                map.put(
                        "comprehen_collecton_number",
                        carClass.valueSwitch(
                                singleData.getInt("favorites"),
                                "favorites"));
                map.put(
                        "comprehen_comment_number",
                        carClass.valueSwitch(
                                singleData.getInt("comments"),
                                "comments"));
                map.put(
                        "comprehen_read_number",
                        carClass.valueSwitch(
                                singleData.getInt("read"),
                                "read"));
                map.put(
                        "comprehen_paise_state",
                        carClass.valueSwitch(
                                singleData
                                        .getInt("praise"),
                                "praise"));
                map.put("aid", singleData.getInt("aid"));
                map.put("uid", user.getInt("uid"));
                // Each row keeps the question id beside its answer and user ids.
                map.put("qid", qid);
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is notified even after a parse error, so rows already added are shown.
        listviewDataMatch.notifyDataSetChanged();
        return list;
    }

    /**
     * Exposed to the description page as "activityMethod". Its height argument is not used. While
     * awaitingLayout is true, it registers this activity for the next layout pass, whose
     * onGlobalLayout clears the flag.
     */
    @JavascriptInterface
    public void initWebviewHeight(int webh) {
        if (awaitingLayout) {
            ViewTreeObserver vto = qd_data.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(QuestionDetailActivity.this);
        }
    }

    /**
     * Fetches the question and writes it to the screen. A malformed response shows the retry view
     * and then closes the screen. A network error shows the retry view, whose click runs
     * QuestionsDetailDataInit again.
     */
    private void QuestionsDetailData(Map<String, String> hashMap) {
        new ApiWCK(QuestionDetailActivity.this) {
            @Override
            public void QuestionsDetailResponse(JSONObject response) {
                try {
                    questionData = response.getJSONObject("result");
                    qcNumberWriteData(questionData);
                } catch (JSONException e) {
                    LoadFailed();
                    Log.e("QuestionsAdd", e.toString());
                    onBackPressed();
                }
            }
            @Override
            public void VolleyError() {
                LoadFailed();
                super.VolleyError();
            }
        }
                .QuestionsDetail(hashMap, this);

    }

    /**
     * Builds a page request from qid and the current listSize offset; the first load, onLoad and
     * onRefresh all go through here.
     */
    private void QuestionsDetailListCreatData(String qid) {
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("qid", qid);
        hashMap.put("offset", String.valueOf(listSize));
        QuestionsDetailList(hashMap);
    }

    private void QuestionsDetailList(Map<String, String> hashMap) {
        Log.e("QuestionsDetailList", hashMap.toString());
        new ApiWCK(QuestionDetailActivity.this) {
            @Override
            public void QuestionsDetailListResponse(JSONObject response) {
                try {
                    // Only resp_code 0 appends rows and calls setStop; any other code, a bad body
                    // or a network error puts the list in its error state.
                    switch (response.getInt("resp_code")) {
                        case 0:
                            transformListviewListData(response);
                            listView.setStop();
                            break;
                        default:
                            listView.setError();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setError();
                }
            }

            @Override
            public void VolleyError() {
                listView.setError();
                super.VolleyError();
            }
        }
                .QuestionsDetailList(hashMap, this);

    }

    /**
     * Fills the header from the question JSON, loads the description through webHtml with four
     * script bridges, and sets the follow state. It then starts sizing and answer loading. The
     * steps after the try block run even when parsing stopped partway.
     */
    @SuppressLint({"SetTextI18n", "AddJavascriptInterface"})
    private void qcNumberWriteData(JSONObject data) {

        try {

            title = data.getString("title");
            qd_title.setText(DisplayUtil.ToDBC(title));
            String htmlcontent = data.getString("description");
            // A description made only of spaces hides the divider line, but the WebView is still
            // loaded.
            if (htmlcontent == null || htmlcontent.replaceAll(" ", "").equals("")) {
                line.setVisibility(View.GONE);
            }
            String htmlBody = new webHtml(getApplicationContext(), true).htmlDocument(htmlcontent);
            // Bridges are added before the page loads so its scripts find them under these names;
            // "activityMethod" exposes this activity's initWebviewHeight.
            JsObj jo = new JsObj(this);
            qd_data.addJavascriptInterface(jo, "control");

            JsUpdataWebview jsUpdataWebview = new JsUpdataWebview(this, qd_data);
            qd_data.addJavascriptInterface(jsUpdataWebview, "JsUpdataWebview");

            WebCacheImg jsWebCacheImg = new WebCacheImg(this, qd_data);
            qd_data.addJavascriptInterface(jsWebCacheImg, "jsWebCacheImg");

            qd_data.addJavascriptInterface(this, "activityMethod");

            // Loaded with a null base URL, so the page has no origin of its own.
            qd_data.loadDataWithBaseURL(null, htmlBody,
                    "text/html", "utf-8", null);

            qd_data.loadDataWithBaseURL(null, htmlBody,
                    "text/html", "utf-8", null);


            qd_focus_number.setText(
                    carClass.valueSwitch(
                            data.getInt("focus"), "focus"));
            qd_answer_number.setText(
                    carClass.valueSwitch(
                            data.getInt("answer"), "answer"));
            qd_read_number.setText(
                    carClass.valueSwitch(
                            data.getInt("read"), "read"));
            qd_solve_state.setText(carClass.getStatusToString(data.getInt("status")));
            Map<String, String> map = new HashMap<String, String>();
            // The string "true" means the user already follows, so the next operation is "cancel";
            // any other value stores "add".
            if (data.getString("is_attention").equals("true")) {
                map.put("is_attention", "cancel");
                foucs_click.setTag(map);
                foucs_text.setText("取消关注");
            } else {
                map.put("is_attention", "add");
                foucs_click.setTag(map);
                foucs_text.setText("+关注");
            }
            // The source line joins the category text and the car text, both from carClass.
            qd_from
                    .setText(carClass.getCategorytoString(data.getInt("category")) + carClass.carTye(data));
            // The edit item is shown only to the question's author, and only when status is not 1.
            // menuEdit is null if the menu is not made yet, and onCreateOptionsMenu then applies
            // the same rule.
            if (menuEdit != null && Util.isLoginUser(this, data.getString("uid")) && data.getInt("status") != 1) {
                menuEdit.setVisible(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The layout listener runs onGlobalLayout on the next layout pass.
        ViewTreeObserver vto = qd_data.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        qd_data.setVisibility(View.VISIBLE);
        QuestionClick();
        // With no answers loaded yet, a pre-draw listener posts message 0 before each draw. It
        // stays registered, so webviewHeight keeps running, and its visibility checks decide
        // whether it resizes again.
        if (list.size() == 0) {
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    handler.sendEmptyMessage(0);
                    return true;
                }
            });
        }
        if (menuShare != null) menuShare.setVisible(true);
    }

    /**
     * Asks for the description to be sized again. It acts only once the WebView has a measured
     * height or is already clipped. It then adds a layout listener and another pre-draw listener
     * that posts message 0.
     */
    public void refushWebviewHight() {
        if (qd_data.getMeasuredHeight() != 0 || launch.getVisibility() == View.VISIBLE) {
            ViewTreeObserver vto = qd_data.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(this);
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    handler.sendEmptyMessage(0);
                    return true;
                }
            });
        }
    }

    @Override
    public void onLoad() {
        QuestionsDetailListCreatData(qid);
    }

    @Override
    public void onRefresh() {
        listSize = 0;
        list.clear();
        listviewDataMatch.notifyDataSetChanged();
        QuestionsDetailListCreatData(qid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getApplicationContext(),
                QuestionAnswerDetailActivity.class);
        Bundle bundle = new Bundle();
        if (view.getTag() != null) {
            bundle.putString("aid", String.valueOf(((Map) view.getTag()).get("aid")));
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_left_out);
        }
    }

    // what 0: fit the description height; what 1: expand or collapse the description
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                webviewHeight();
            } else if (msg.what == 1) {
                // Collapse animates from the current measured height down to collapsedHeight.
                if (expanded == true) {
                    ResizeAnimation a = new ResizeAnimation(qd_data);
                    a.setFillAfter(true);
                    a.setDuration(200);
                    a.setParams(qd_data.getMeasuredHeight(), collapsedHeight);
                    qd_data.startAnimation(a);
                    a.setAnimationEndListener(new ResizeAnimation.resizeAnimationEnd() {
                        @Override
                        public void End() {
                            // When the animation ends, it is cleared and the view is redrawn at
                            // its new size.
                            qd_data.clearAnimation();
                            qd_data.invalidate();
                        }
                    });
                } else {
                    // Expand first scrolls to the top, then grows from collapsedHeight to the
                    // screen height left over after the toolbar, prompt bar, title and status bar;
                    // 1920 − 112 − 96 − 120 − 48 gives 1544.
                    qd_data.scrollTo(0, 0);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) qd_data
                            .getLayoutParams();
                    ResizeAnimation a = new ResizeAnimation(qd_data);
                    a.setFillAfter(true);
                    a.setDuration(200);
                    a.setParams(collapsedHeight, screenHeight - toolbar.getMeasuredHeight()
                            - promptMessage.getMeasuredHeight() - qd_title.getMeasuredHeight() - DisplayUtil.getStatusHeight(getApplicationContext()));
                    qd_data.startAnimation(a);
                    a.setAnimationEndListener(new ResizeAnimation.resizeAnimationEnd() {
                        @Override
                        public void End() {
                            qd_data.clearAnimation();
                            qd_data.invalidate();
                        }
                    });


                }
                // The flag flips when the animation starts, not when it ends, so a quick second
                // toggle takes the other branch.
                expanded = !expanded;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help_edit, menu);
        // The two items are kept so that qcNumberWriteData and confirm can change their visibility
        // later.
        menuEdit = menu.findItem(R.id.help_edit);
        menuShare = menu.findItem(R.id.share);
        // The question may have come before the menu was made.
        if (questionData != null) {
            menuShare.setVisible(true);
            // The same author and status rule as in qcNumberWriteData.
            menuEdit.setVisible(Util.isLoginUser(this, questionData.optString("uid")) && questionData.optInt("status") != 1);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                // Builds the share data for Gidedalog: a link made from the question id, the
                // title, and the description. The description has "<br />" and every matched small
                // image string removed, and is sent as a single space if it cannot be read. The
                // image URL is fixed and the video URL is empty.
                Map<String, String> map = new HashMap<String, String>();
                String url = new WCKCustom().linkPostHttpUrl("share/question/" + qid);
                map.put("sharetype", AppConstants.Share_Type.WEBPAGE);
                try {
                    map.put("title", questionData.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String description = null;
                try {
                    description = questionData.getString("description").replaceAll("<br />", "");
                    Log.e("description", description);
                    List<String> img = MatchHtmlElementAttrValue.matchImgAll(description, "img", "small");
                    if (img != null) {
                        Log.e("description", img.toString());
                        for (int i = 0; i < img.size(); i++) {
                            description = description.replaceAll(img.get(i), "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (description != null) {
                    map.put("description", description);
                } else {
                    map.put("description", " ");
                }
                map.put("targeurl", url);
                map.put("imgurl", "http://www.baidu.com");
                map.put("vidoeurl", "");
                new Gidedalog.Builder(this, map).create().show();
                return true;
            // The tap is consumed with no action.
            case R.id.help_edit:
                return true;
            case R.id.help_solved:
                // Opens the status dialog; its confirm and cancel come back to this activity.
                DialogEditState.Builder editStateDialog = new DialogEditState.Builder(this);
                editStateDialog.create().show();
                editStateDialog.setccClickListener(this);
                return true;
            case R.id.help_edit_question:
                // Opens the car model step in edit mode with data type 0 and the question's
                // fields, turning "<br />" in the description back into newlines for editing. A
                // missing field stops the filling at that point, but the screen still opens.
                HSAEData hsaeData = new HSAEData();
                Intent intent = new Intent(getApplicationContext(),
                        AESelectCarModelActivity.class);
                hsaeData.setIsEdit(true);
                hsaeData.setDataType(0);
                hsaeData.setId(qid);
                try {
                    hsaeData.setTitle(questionData.getString("title"));
                    hsaeData.setBrand(questionData.getJSONObject("brand").getString("brand_id"));
                    hsaeData.setModel(questionData.getJSONObject("model").getString("model_id"));
                    hsaeData.setCategory(questionData.getString("category"));
                    hsaeData.setDescription(questionData.getString("description").replaceAll("<br />", "\n"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("HSAEData", hsaeData);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_left_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the expand checkbox posts message 1.
        switch (buttonView.getId()) {
            case R.id.launch:
                handler.sendEmptyMessage(1);
                break;
            default:
                break;
        }

    }

    @Override
    public void onGlobalLayout() {
        qd_data.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        awaitingLayout = false;
        mythread = new ThreadPool(this);
    }

    @Override
    public void Back() {
        onBackPressed();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void confirm() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("qid", qid);
        new ApiWCK(this) {
            @Override
            public void setResolvedResponse() {
                menuEdit.setVisible(false);
            }

        }.SetResolved(params);

    }

    @Override
    public void cancel() {

    }

}
