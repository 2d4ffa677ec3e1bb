/*
 * Shows one shared article and lets the reader praise, comment on, share or (if they wrote it)
 * edit it. dataInit takes the article id from a VIEW intent's "id" query parameter or from the
 * "zid" extra, articlesDetail requests the detail, and webDataInit fills the header views, loads
 * the HTML body into the WebView with three JavaScript bridges, and fetches a round avatar off the
 * calling thread. The detail JSON is kept in articlesData and read again by the menu handlers. The
 * menu and the detail can arrive in either order, so both onCreateOptionsMenu and webDataInit set
 * menu visibility. The praise button's tag holds the next operation ("add" or "cancel") and the
 * praise count view's tag holds the raw count; both flip after each successful praise request.
 */
package com.gallalio.zuoke.wencheka.ui.share;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.api.ThreadPool;
import com.gallalio.zuoke.wencheka.api.WCKCustom;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.share.AppConstants;
import com.gallalio.zuoke.wencheka.share.Gidedalog;
import com.gallalio.zuoke.wencheka.tools.html.MatchHtmlElementAttrValue;
import com.gallalio.zuoke.wencheka.tools.html.WebCacheImg;
import com.gallalio.zuoke.wencheka.tools.html.webHtml;
import com.gallalio.zuoke.wencheka.tools.request.DataRequest;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;
import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.ui.PersonActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AESelectCarModelActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.HSAEData;
import com.gallalio.zuoke.wencheka.ui.person.Hisperson;
import com.gallalio.zuoke.wencheka.ui.question.JsObj;
import com.gallalio.zuoke.wencheka.ui.question.JsUpdataWebview;
import com.gallalio.zuoke.wencheka.widget.RoundImageView;
import com.gallalio.zuoke.wencheka.widget.ToolToast;
import com.gallalio.zuoke.wencheka.widget.emoji.KJEmojiFragment;
import com.gallalio.zuoke.wencheka.widget.emoji.OnSendClickListener;
import com.gallalio.zuoke.wencheka.widget.emoji.ToolbarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareImgActivity extends BaseToolbar implements View.OnClickListener, ApiWCK.NotLogin, OnSendClickListener {

    /**
     * Built only in InitToolbarFragment, which runs only for status 0 articles, so it stays null
     * for other statuses; onClickFlagButton checks for that.
     */
    public ToolbarFragment toolFragment;
    /**
     * Created alongside toolFragment and equally null for non-zero statuses; onKeyDown relies on
     * catching NullPointerException in that case.
     */
    public KJEmojiFragment emojiFragment;
    /**
     * Holds the single "zid" request parameter. It is filled by dataInit and reused by
     * onActivityResult to fetch the detail again for the comment count.
     */
    private Map<String, String> parm =new HashMap<>();

    /**
     * Sent as the "activity" entry in the map given to both fragments.
     */
    public final String SIACTIVITY = String.valueOf(2);

    private ViewGroup praiseClick ,first;
    private ImageView praiseImg ,header;
    /**
     * The "detail" object from the last successful request. It is null until then, which
     * onCreateOptionsMenu checks before reading it.
     */
    private JSONObject articlesData;
    private WebView content;
    private LinearLayout refurbish ,loadView;
    /**
     * Disk cache of raw avatar bytes keyed by avatar URL. It is read before any download and
     * filled after one.
     */
    private LruDIskCache bitmapImgCache;

    private String zid;
    private TextView title, nickName, praise, read, prompt;
    private MenuItem menuEdit ,menuShare;
    private String htmlBody;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.aq_answer_list_subite_details);

        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.help_answer_detail_toolbar, getString(R.string.ic_share_car_share));

        first = (ViewGroup) findViewById(R.id.first);
        refurbish = (LinearLayout) findViewById(R.id.refurbish);
        refurbish.setOnClickListener(this);
        loadView  =(LinearLayout) findViewById(R.id.loadView);

        bitmapImgCache = LruDIskCache.create(getApplicationContext());

        title = (TextView) findViewById(R.id.help_answer_detail_title);
        nickName = (TextView) findViewById(R.id.person_name);
        header = (ImageView) findViewById(R.id.help_answer_detail_header);
        praise = (TextView) findViewById(R.id.help_answer_detail_praise);
        read = (TextView) findViewById(R.id.help_answer_detail_read);
        prompt = (TextView) findViewById(R.id.help_answer_detail_prompt);
        content = (WebView) findViewById(R.id.help_answer_detail_web);
        praiseClick = (ViewGroup) findViewById(R.id.praise_click);
        praiseImg = (ImageView) findViewById(R.id.praise);

        //设置webview
        content.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled because the loaded page calls the bridges that webDataInit
        // registers.
        content.getSettings().setLoadWithOverviewMode(true);
        content.requestFocus();
        // Matches the WebView background to the night or day window color so the area behind the
        // article content fits the current theme.
        if (Util.isNightModel(getApplicationContext())) {
            content.setBackgroundColor(getResources().getColor(R.color.night_windows_bg));
        } else {
            content.setBackgroundColor(getResources().getColor(R.color.day_windows_bg));
        }

        // Every link the page tries to open is handed to an outside app as a BROWSABLE VIEW
        // intent. Returning true keeps the WebView on the article even when no app takes the link,
        // in which case the error is only logged.
        content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    ShareImgActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("ShareImgActivity", e.toString());
                }
                return true;
            }
        });

        //网页中警告框
        content.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts fall through to the default WebChromeClient behavior.
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Fields and views must be bound first, because dataInit immediately shows the loading
        // view and starts the request.
        dataInit();
    }

    /**
     * The caller's map already carries collec_state, commentNum and uid. This adds the article id
     * and the SIACTIVITY marker, then hands the same map object to both fragments before showing
     * the toolbar.
     */
    public void InitToolbarFragment(Map<String, String> map) {
        map.put("id", zid);
        map.put("activity", SIACTIVITY);
        toolFragment = new ToolbarFragment(this, map);
        emojiFragment = new KJEmojiFragment(this, map);
        emojiInit();
    }

    public void emojiInit() {
        // The toolbar fragment fills the emoji_keyboard container first. ACTION_CHANGE swaps in
        // the emoji fragment, and onClickFlagButton swaps the toolbar back.
        getSupportFragmentManager().beginTransaction().replace(R.id.emoji_keyboard, toolFragment).commit();
        toolFragment.setOnActionClickListener(new ToolbarFragment.OnActionClickListener() {
            @Override
            public void onActionClick(ToolbarFragment.ToolAction action) {
                switch (action) {
                    case ACTION_CHANGE:
                        // The swap happens only when the emoji fragment exists and reports a
                        // context; otherwise the toolbar stays.
                        if (emojiFragment != null && emojiFragment.getContext() != null) {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.footer_menu_slide_in, R.anim.footer_menu_slide_out)
                                    .replace(R.id.emoji_keyboard, emojiFragment)
                                    .commit();
                        }
                        break;
                }
            }
        });
    }

    @JavascriptInterface
    public void initWebviewHeight() {

    }

    /**
     * Also serves as the retry path from the refurbish view, so it starts by switching back to the
     * loading state.
     */
    private void dataInit() {
        load();
        Intent intent = this.getIntent();
        String action = intent.getAction();
        // A link such as one ending in "?id=42" gives zid "42". Any other launch must carry the
        // "zid" string extra.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                zid = uri.getQueryParameter("id");
            }
        } else {
            Bundle bundle = intent.getExtras();
            zid = bundle.getString("zid");

        }

        // String.valueOf turns a null zid into the text "null" instead of putting a null value
        // into the map.
        parm.put("zid", String.valueOf(zid));
        articlesDetail(parm);
    }

    @SuppressLint("AddJavascriptInterface")
    private void webDataInit(JSONObject json) {

        try {


            //不同状态 文章不同显示的内容
            title.setText(DisplayUtil.ToDBC(json.getString("title")));

            // Status 1 or 2 shows a yellow review prompt and 4 shows a red rejection prompt. Only
            // status 0 fills author, counts, praise state and the toolbar, and any other value
            // shows none of these.
            int status = json.getInt("status");
            if (status == 1 || status == 2) {
                prompt.setText("审核中");
                prompt.setTextColor(Color.YELLOW);
                prompt.setVisibility(View.VISIBLE);
            } else if (status == 4) {
                prompt.setText("审核未通过");
                prompt.setTextColor(Color.RED);
                prompt.setVisibility(View.VISIBLE);

            } else if (status == 0) {
                // The author uid is put on the header only here. HelpClick treats a non-null tag
                // as the sign that the author and praise views may be clicked.
                header.setTag(json.getJSONObject("user").getString("uid"));
                Map<String, String> toolbarMap = new HashMap<>();
                // The stored value is the action the toolbar offers next: already favorited ("1")
                // maps to "cancel", and anything else maps to "add".
                if (json.getString("is_favorite").equals("1")) {
                    toolbarMap.put("collec_state", "cancel");
                } else {
                    toolbarMap.put("collec_state", "add");
                }
                toolbarMap.put("commentNum",json.getString("comments"));
                toolbarMap.put("uid",json.getJSONObject("user").getString("uid"));


                InitToolbarFragment(toolbarMap);
                nickName.setText(json.getJSONObject("user").getString("nick_name"));
                praise.setText(carClass.valueSwitch(json.getInt("praise"), "praise"));
                // The raw count lives in the tag because the displayed text is formatted by
                // valueSwitch. The praise handler adds to or subtracts from this tag value.
                praise.setTag(json.getInt("praise"));
                //判断下该文章是否被赞过
                Map<String, String> map = new HashMap<>();
                // Same pattern as favorites: a praised article stores "cancel" as the next
                // operation and shows the green icon for the current theme, while an unpraised one
                // stores "add" and shows the grey icon.
                if (json.getString("is_praise").equals("1")) {
                    map.put("is_praise", "cancel");
                    praiseClick.setTag(map);
                    if (Util.isNightModel(getApplicationContext())) {
                        praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_green600_48dp_night);
                    } else {
                        praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_green600_48dp);
                    }
                } else {
                    map.put("is_praise", "add");
                    praiseClick.setTag(map);
                    praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_grey600_48dp);
                }
                read.setText(carClass.valueSwitch(json.getInt("read"), "read"));
            }

            Log.e("htmlBody",json.getString("content"));
            // The stored content is a fragment; webHtml wraps it into a full HTML document before
            // it is loaded.
            webHtml wHtml = new webHtml(getApplicationContext(), false);
            htmlBody = wHtml.htmlDocument(json.getString("content"));

            //加载
            JsObj jo = new JsObj(this);
            // The names "control", "JsUpdataWebview" and "jsWebCacheImg" are what the page's
            // scripts call. They are added before loadDataWithBaseURL because WebView exposes new
            // interfaces only to pages loaded afterwards.
            content.addJavascriptInterface(jo, "control");

            JsUpdataWebview jsUpdataWebview = new JsUpdataWebview(this, content);
            content.addJavascriptInterface(jsUpdataWebview, "JsUpdataWebview");

            //处理加载图片 本地缓存
            WebCacheImg jsWebCacheImg = new WebCacheImg(this, content);
            content.addJavascriptInterface(jsWebCacheImg, "jsWebCacheImg");

            content.loadDataWithBaseURL(null, htmlBody, "text/html", "utf-8", null);
            // The menu may not exist yet; if it does not, onCreateOptionsMenu shows the share item
            // once the menu is made.
            if (menuShare != null) {
                menuShare.setVisible(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            //判断是否有头像
            String url;
            // A missing user or avatar yields "unknown". That value fails the "http" check below,
            // so the header keeps its layout image.
            if (json.isNull("user") || json.getJSONObject("user").isNull("avatar")) {
                url = "unknown";
            } else {
                url = json.getJSONObject("user").getJSONObject("avatar").getString("middle");
            }

            // This no-argument Handler binds to the looper of the thread running webDataInit, so
            // the crop and setImageBitmap run there rather than on the pool thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            List<Bitmap> bitmaps = (List<Bitmap>) msg.obj;
                            // The list always holds one bitmap. decodeByteArray returns null for
                            // bytes it cannot decode, and in that case the header is left
                            // unchanged.
                            Bitmap bitmap = bitmaps.get(0);
                            if (bitmap != null) {
                                int h = DisplayUtil.dip2px(getApplicationContext(), bitmap.getHeight());
                                // The corner radius is half of the bitmap height after
                                // DisplayUtil.dip2px, which makes the cropped avatar round.
                                int radius = h / 2;
                                bitmap = RoundImageView.getCroppedRoundBitmap(bitmap, radius);
                                header.setImageBitmap(bitmap);
                            }
                            break;

                        default:
                            super.handleMessage(msg);
                    }
                }
            };

            if (url.startsWith("http")) {
                //加载网络图片 并处理
                final String avatarUrl = url;
                // The cache read and bitmap decode run on a pool task, not on the handler's
                // thread.
                ThreadPool.addHighPriorityTask(new Runnable() {
                    @Override
                    public void run() {
                        byte[] bytes = bitmapImgCache.getFromCache(avatarUrl);
                        // A cache hit with non-empty bytes is decoded and posted directly. A miss
                        // or an empty entry falls through to a download.
                        if (bytes != null && bytes.length > 0) {


                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            Message msg = new Message();
                            msg.what = 0;
                            List<Bitmap> list = new ArrayList<Bitmap>();
                            list.add(bitmap);
                            msg.obj = list;

                            handler.sendMessage(msg);

                        } else {
                            // The downloaded bytes are posted for display first and then written
                            // to the disk cache, so the next visit to this avatar URL hits the
                            // cache. On a download error nothing happens and the default header
                            // remains.
                            new DataRequest(DataRequest.Mthod.Download, avatarUrl, "download", null) {

                                @Override
                                protected void ByteData(byte[] bytes) {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    Message msg = new Message();
                                    msg.what = 0;
                                    List<Bitmap> list = new ArrayList<Bitmap>();
                                    list.add(bitmap);
                                    msg.obj = list;

                                    handler.sendMessage(msg);
                                    bitmapImgCache.addToDisk(avatarUrl, bytes);
                                }

                                @Override
                                protected void Error(VolleyError error) {

                                }
                            };

                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //判断是否登录用户
        try {
            // The edit item is shown only when the logged-in user is the article's author.
            if (menuEdit != null && Util.isLoginUser(this, json.getJSONObject("user").getString("uid"))) {
                menuEdit.setVisible(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        // HelpClick also hides loadView, and LoadSuccess then hides the retry view, so the article
        // section is left as the only visible state.
        HelpClick();
        first.setVisibility(View.VISIBLE);
        LoadSuccess();
    }



    @SuppressLint("SetTextI18n")
    private void HelpClick() {
        // A share under review or turned down carries no author or praise state to act on.
        if (header.getTag() != null) {
            praiseClick.setOnClickListener(this);
            header.setOnClickListener(this);
        }

        // The view is looked up again by id instead of using the loadView field; both refer to the
        // same layout view.
        findViewById(R.id.loadView).setVisibility(android.view.View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_img_edit, menu);
        // The items are kept so webDataInit can reveal them later if the detail arrives after the
        // menu.
        menuEdit = menu.findItem(R.id.share_edit);
        menuShare =menu.findItem(R.id.share);
        // The detail may have come before the menu was made.
        if (articlesData != null) {
            menuShare.setVisible(true);
            // The edit item is shown only when the logged-in user's uid matches the article
            // author's uid.
            menuEdit.setVisible(Util.isLoginUser(this, articlesData.optJSONObject("user").optString("uid")));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                Map<String,String> map =new HashMap<>();
                // The share target is the server path "share/article/" plus the current zid, built
                // by WCKCustom.
                String url =new WCKCustom().linkPostHttpUrl("share/article/" + zid);
                map.put("sharetype", AppConstants.Share_Type.WEBPAGE);
                try {
                    map.put("title",articlesData.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String description = null;
                try {
                    // The description is the raw content with every "<br />" removed, and then
                    // every image string found by matchImgAll removed in turn.
                    description = articlesData.getString("content").replaceAll("<br />", "");
                    List<String> img =  MatchHtmlElementAttrValue.matchImgAll(description ,"img" ,"small");
                    if(img!=null){
                        for (int i =0 ; i<img.size() ;i++){
                            description = description.replaceAll(img.get(i) ,"");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // When the content field is missing, description stays null and a single space is
                // sent instead. A missing title simply leaves the "title" key out of the map.
                if(description!=null){
                    map.put("description",description );
                }else{
                    map.put("description", " ");

                }

                map.put("targeurl", url);
                map.put("imgurl", "");
                map.put("vidoeurl", "");
                // Gidedalog builds and shows the share choices from this map.
                new Gidedalog.Builder(this,map).create().show();
                return true;
            case R.id.share_edit:
                // Opens the editor in edit mode with data type 1 and the current id. The content's
                // "<br />" tags are turned back into newlines so the text reads as plain lines
                // there. Any field that fails to parse stops the remaining fields from being set.
                HSAEData hsaeData = new HSAEData();

                Intent intent = new Intent(getApplicationContext(), AESelectCarModelActivity.class);
                hsaeData.setIsEdit(true);
                hsaeData.setDataType(1);
                hsaeData.setId(zid);
                try {
                    hsaeData.setTitle(articlesData.getString("title"));
                    hsaeData.setBrand(articlesData.getJSONObject("brand").getString("brand_id"));
                    hsaeData.setModel(articlesData.getJSONObject("model").getString("model_id"));
                    hsaeData.setCategory(articlesData.getString("category"));
                    hsaeData.setDescription(articlesData.getString("content").replaceAll("<br />","\n"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                intent.putExtra("HSAEData", hsaeData);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // The header tag holds the author uid. The user's own profile opens PersonActivity, and
        // any other author opens Hisperson with that uid.
        switch (v.getId()) {
            case R.id.help_answer_detail_header:
                String uid = v.getTag().toString();
                if (Util.isLoginUser(getApplicationContext(), uid)) {
                    Intent intent = new Intent(getApplicationContext(), PersonActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    Intent intent = new Intent(getApplicationContext(), Hisperson.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid",uid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

                }
                break;
            case R.id.praise_click:

                final Map<String, String> params = new HashMap<>();
                // Clicking is disabled until the request succeeds or fails, so a second tap cannot
                // send a duplicate operation.
                praiseClick.setClickable(false);
                params.put("target", zid);
                params.put("type", String.valueOf(2));
                Map<String, String> tag = (Map<String, String>) praiseClick.getTag();
                // This is the operation stored by webDataInit or by the previous successful
                // toggle. A tag without "is_praise" sends nothing and leaves the button disabled.
                final String operation = tag.get("is_praise");

                if (operation != null) {

                    params.put("operation", tag.get("is_praise"));
                    new ApiWCK(this) {
                        @Override
                        public void PraiseOperationResponse() {
                            praiseClick.setClickable(true);
                            Map<String, String> map = new HashMap<>();
                            // Example: tag count 5 with operation "add" shows 6, stores 6, and
                            // makes the next click send "cancel". The "cancel" branch mirrors this
                            // with minus one and the grey icon.
                            if (operation.equals("add")) {

                                if (Util.isNightModel(getApplicationContext())) {
                                    praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_green600_48dp_night);
                                } else {
                                    praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_green600_48dp);
                                }
                                int i = (Integer) praise.getTag() + 1;
                                praise.setText(carClass.valueSwitch(i, "praise"));
                                map.put("is_praise", "cancel");
                                praiseClick.setTag(map);
                                praise.setTag(i);
                            } else {
                                praiseImg.setBackgroundResource(R.drawable.ic_thumb_up_grey600_48dp);
                                int i = (Integer) praise.getTag() - 1;
                                praise.setText(carClass.valueSwitch(i, "praise"));
                                map.put("is_praise", "add");
                                praiseClick.setTag(map);
                                praise.setTag(i);
                            }
                        }
                        @Override
                        public void VolleyError() {
                            // Failure only re-enables the button, so the icon, count and stored
                            // operation stay as they were.
                            praiseClick.setClickable(true);
                            super.VolleyError();
                        }
                    }.PraiseOperation(params, this);

                }
                break;
            case R.id.refurbish:
                // The retry view reruns the whole load, including reading the id from the intent
                // again.
                dataInit();
                break;


        }
    }
    /**
     * On success the detail is stored before webDataInit reads it. A response without "detail", or
     * a network error, switches to the retry view. JSON errors inside webDataInit are caught there
     * and do not reach this catch.
     */
    private void articlesDetail(Map<String, String> map) {
        new ApiWCK(this) {
            @Override
            public void articlesDetailResponse(JSONObject result) {
                try {
                    articlesData =result.getJSONObject("detail");
                    webDataInit(articlesData);
                } catch (JSONException e) {
                    Log.e("QuestionsAdd", e.toString());
                    LoadFailed();
                }

            }
            @Override
            public void VolleyError() {
                super.VolleyError();
                LoadFailed();
            }
        }.articlesDetail(map, this);


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the comment screen with this request code, whatever the result code,
        // fetches the detail again with parm. Only the toolbar's comment count is updated, and
        // errors are ignored.
        if (requestCode == ToolbarFragment.commentResult) { //评论返回刷新评论数
            new ApiWCK(this) {

                @Override
                public void articlesDetailResponse(JSONObject json) {
                    try {
                        JSONObject detail = json.getJSONObject("detail");
                        toolFragment.updateCommentNub(carClass.valueSwitch(detail.getInt("comments")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void VolleyError() {

                }
            }.articlesDetail(parm,this);
        }
    }


    @Override
    public void Back() {
        // The toolbar's back action behaves like the system back button, so it goes through
        // onKeyDown's handling.
        onBackPressed();
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emoji keyboard. It then clears a pending reply target kept in
        // the edit text's tag and restores the default hint. Only after both does it leave the
        // screen. A null emojiFragment, which happens for non-zero statuses, falls through to the
        // default handling through the catch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (emojiFragment.isShowEmojiKeyBoard()) {
                    emojiFragment.hideAllKeyBoard();
                    return true;
                } else if (emojiFragment.getEditText().getTag() != null) {
                    emojiFragment.getEditText().setTag(null);
                    emojiFragment.getEditText().setHint("说点什么吧");
                    return true;
                }
            } catch (NullPointerException e) {

            }

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The spinner is hidden and the retry view shown; tapping the retry view calls dataInit.
     */
    public void LoadFailed() {
        loadView.setVisibility(View.GONE);
        refurbish.setVisibility(View.VISIBLE);
    }

    /**
     * Both the spinner and the retry view are hidden, leaving the article content visible.
     */
    public void LoadSuccess() {
        loadView.setVisibility(View.GONE);
        refurbish.setVisibility(View.GONE);
    }

    /**
     * The spinner is shown and the retry view hidden while a request is in flight.
     */
    public void load() {
        loadView.setVisibility(View.VISIBLE);
        refurbish.setVisibility(View.GONE);
    }

    @Override
    public void onClickSendButton(JSONObject result) {
        // The emoji fragment reports a null result when sending fails. Either way a short toast
        // lasting 1000 ms is shown.
        if(result!=null){
            ToolToast.buildToast(this, "评论成功!", 1000).show();
        }else{
            ToolToast.buildToast(this, "评论失败!", 1000).show();
        }
    }

    @Override
    public void onClickFlagButton() {
        // Returns the container to the toolbar fragment, the reverse of ACTION_CHANGE in
        // emojiInit. It is skipped when the toolbar was never built or has no context.
        if(toolFragment!=null&&toolFragment.getContext()!=null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.footer_menu_slide_in, R.anim.footer_menu_slide_out)
                    .replace(R.id.emoji_keyboard, toolFragment)
                    .commit();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
