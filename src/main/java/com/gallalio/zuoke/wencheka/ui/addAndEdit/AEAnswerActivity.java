/*
 * Lets a user write a new answer to a question, or edit or extend an existing one, with images
 * shown inline in an EditText while the text itself keeps the raw img markup. For edit types,
 * dataInit finds img tags in the loaded content and has pool threads post messages to the handler,
 * which swaps each tag's text for an ImageSpan on the UI thread. Picking a photo first asks the
 * server for an upload token, size limit and allowed types, which are stored in hsaeData and used
 * by checkMime and upImgRun. On submit, local images are compressed, keyed by MD5 in fileMD5 and
 * uploaded. The upload reply rewrites their keys to server file ids before the content is posted
 * as an add or an edit. A successful post opens a detail screen with FLAG_ACTIVITY_CLEAR_TOP and
 * finishes this one.
 */
package com.gallalio.zuoke.wencheka.ui.addAndEdit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiUploadImg;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.api.ThreadPool;
import com.gallalio.zuoke.wencheka.base.Encrypt;
import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.camera.ImageUtils;
import com.gallalio.zuoke.wencheka.tools.camera.ImgCompress;
import com.gallalio.zuoke.wencheka.tools.dialog.MyProgressDialog;
import com.gallalio.zuoke.wencheka.tools.html.MatchHtmlElementAttrValue;
import com.gallalio.zuoke.wencheka.tools.request.DataRequest;
import com.gallalio.zuoke.wencheka.tools.request.PostUploadJsonObjectRequest;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;
import com.gallalio.zuoke.wencheka.tools.util.MediaFile;
import com.gallalio.zuoke.wencheka.ui.question.QuestionAnswerDetailActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionDetailActivity;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回答编辑提交
 */
public class AEAnswerActivity extends ImageUtils implements PostUploadJsonObjectRequest.UploadListener {

    /**
     * Holds the answer as plain text with img tags; image spans only overlay those tags, so
     * getText().toString() still yields the markup that is matched and submitted.
     */
    private EditText editText;
    private TextView title;
    private MyProgressDialog progressDialog = null;
    /**
     * Maps the MD5 of each compressed upload file to the content key from matchImgRelpath;
     * upImgRun fills it and the UploadImgResponses callback reads it, so two images whose
     * compressed bytes are identical share one entry and the later key wins.
     */
    private Map<String, String> fileMD5;
    /**
     * 添加回答：0；编辑回答：1、3；追加回答：2、4
     */
    private int type;
    /**
     * 问题id
     */
    private String qid;
    /**
     * Intent extras kept so dataInit can read qid, aid, title and content after onCreate has read
     * type.
     */
    private Bundle bundle;

    /**
     * Shared state for the answer id and the upload token, size limit and allowed image types, the
     * last three filled asynchronously by getServer.
     */
    private HSAEData hsaeData;
    /**
     * 图片磁盘缓存
     */
    private LruDIskCache bitmapImgCache;

    /**
     * The layout is set before any findViewById, and dataInit runs last because it writes into
     * editText and title; getInt returns 0 when "type" is absent, so a missing type opens in add
     * mode, and a type outside 0 to 4 calls no ActionBarInit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.aq_answered_edit);
        SysApplication.getInstance().addActivity(this);
        bundle = getIntent().getExtras();
        type = bundle.getInt("type");
        if (type == 0) {
            ActionBarInit(R.id.help_add_answer_toolbar, getString(R.string.ic_help_add_answer_grey));
        } else if (type == 1 || type == 3) {
            ActionBarInit(R.id.help_add_answer_toolbar, "编辑回答");
        } else if (type == 2 || type == 4) {
            ActionBarInit(R.id.help_add_answer_toolbar, "追加回答");
        }
        editText = (EditText) findViewById(R.id.help_add_answer_edit);
        title = (TextView) findViewById(R.id.retitle);
        hsaeData = new HSAEData();
        EditTextImgInit(editText,false,this);
        dataInit();
    }

    /**
     * Only types 1 and 3 preload content, and the two tag scans feed the handler by different
     * routes: src tags go one message each, while fid tags first get placeholder spans and then
     * real bitmaps one by one.
     */
    public void dataInit() {
        // The id is read as an int and turned into text, so a missing "qid" extra is sent as "0".
        qid = String.valueOf(bundle.getInt("qid"));
        hsaeData.setId(bundle.getString("aid"));
        title.setText(bundle.getString("title"));
        bitmapImgCache = LruDIskCache.create(getApplicationContext());
        if (type == 1 || type == 3) {
            // Stored content carries line breaks as "<br />", which become real newlines for
            // editing; types 1 and 3 need a non-null "content" extra here.
            editText.setText(bundle.getString("content").replaceAll("<br />", "\n"));
            // 光标定位末尾
            setEditSelection(editText.length());
            bitmapImgCache = LruDIskCache.create(getApplicationContext());
            // Tags are matched on the text after the line-break conversion, so each matched tag is
            // the exact substring buildPattern must later find.
            List<String> srcTags = MatchHtmlElementAttrValue.matchAllImg(editText.getText().toString(), "img", "src");
            if (srcTags != null && srcTags.size() > 0) {
                // Runs on a pool thread; the handler was created on the activity's thread, so each
                // replacement still happens on the UI thread.
                ThreadPool.addHighPriorityTask(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < srcTags.size(); i++) {
                            Message msg = new Message();
                            msg.what = 0;
                            List list = new ArrayList();
                            list.add(srcTags.get(i));
                            msg.obj = list;
                            try {
                                // The 100 ms pause spaces the messages, since each one rebuilds
                                // and resets the whole text; three tags take roughly 300 ms to
                                // arrive.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
            List<String> fidTags = MatchHtmlElementAttrValue.matchAllImg(editText.getText().toString(), "img", "fid");
            if (fidTags != null && fidTags.size() > 0) {
                // This what-1 message is queued synchronously before the pool task starts, so the
                // placeholder spans are applied ahead of any what-2 bitmap for the same tags.
                Message msg = new Message();
                List list = new ArrayList();
                msg.what = 1;
                list.add(fidTags);
                msg.obj = list;
                handler.sendMessage(msg);
                ThreadPool.addHighPriorityTask(new Runnable() {
                    @Override
                    public void run() {
                        String tag;
                        for (int i = 0; i < fidTags.size(); i++) {
                            tag = fidTags.get(i);
                            // The "small" attribute is both the disk-cache key and the download
                            // URL; a tag without it sends nothing and keeps its placeholder.
                            final String url = MatchHtmlElementAttrValue.matchone(tag, "img", "small");
                            Bitmap info = null;
                            if (url != null) {
                                byte[] bytes = bitmapImgCache.getFromCache(url);
                                if (bytes != null && bytes.length > 0) {
                                    // The screen size is the requested bound for decoding, so
                                    // calculateInSampleSize scales the cached image against the
                                    // display.
                                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                    int width = wm.getDefaultDisplay().getWidth();
                                    int height = wm.getDefaultDisplay().getHeight();
                                    info = decodeSampledBitmapFromResource(bytes, width, height);
                                    final List tagAndBitmap = new ArrayList();
                                    tagAndBitmap.add(tag);
                                    tagAndBitmap.add(info);
                                    final Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = tagAndBitmap;
                                    handler.sendMessage(msg);
                                } else {
                                    final String finalTag = tag;
                                    // On a cache miss a further task checks the cache again before
                                    // downloading, so an entry written meanwhile by another task
                                    // is not fetched twice.
                                    ThreadPool.addHighPriorityTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            byte[] bytes = bitmapImgCache.getFromCache(url);
                                            if (bytes == null || bytes.length <= 0) {
                                                // 缓存中没有时下载图片
                                                new DataRequest(DataRequest.Mthod.Download, url, "download", null) {
                                                    @Override
                                                    protected void ByteData(byte[] response) {
                                                        bitmapImgCache.addToDisk(url, response);
                                                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                                        int width = wm.getDefaultDisplay().getWidth();
                                                        int height = wm.getDefaultDisplay().getHeight();
                                                        Bitmap bitmap = decodeSampledBitmapFromResource(response, width, height);
                                                        List list = new ArrayList();
                                                        list.add(finalTag);
                                                        list.add(bitmap);
                                                        Message msg = new Message();
                                                        msg.what = 2;
                                                        msg.obj = list;
                                                        handler.sendMessage(msg);
                                                    }

                                                    // A failed download sends no message, so that tag
                                                    // keeps the placeholder span from the what-1 pass.
                                                    @Override
                                                    protected void Error(VolleyError error) {

                                                    }
                                                };
                                            }
                                        }
                                    });
                                    Message msg = new Message();
                                    msg.what = 2;
                                    list.add(tag);
                                    list.add(info);
                                }
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Requests the token only while none is stored; the callback saves the token, reads "maxSize"
     * and passes each entry of "types" to setImgType, and a JSONException there leaves the token
     * set with the limits partly filled.
     */
    private void getServer() {
        if (hsaeData.getToken() == null) {
            new ApiUploadImg(getApplicationContext(), true) {
                @Override
                public void GetServerToken(String server, Map<String, String> token, JSONObject configs) {
                    hsaeData.setToken(token.get("token"));
                    try {
                        hsaeData.setUploadImgMaxSize(configs.getInt("maxSize"));
                        JSONArray imgTypes = configs.getJSONArray("types");
                        for (int i = 0; i < imgTypes.length(); i++) {
                            hsaeData.setImgType(String.valueOf(imgTypes.get(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void UploadError() {
                    // The failure toast only appears when a progress dialog exists, so an error
                    // before any upload started is silent.
                    if (progressDialog != null) {
                        progressDialog.cancle();
                        ToolToast.buildToast(getApplicationContext(), "图片上传失败", 1000).show();
                    }
                }
            };
        }
    }

    private int getEditSelection() {
        return editText.getSelectionStart();
    }

    private void setEditSelection(int index) {
        editText.setSelection(index);
    }

    /**
     * 文字中添加图片
     */
    private CharSequence replaceInit(List<String> tags) {
        // Serves what 0: each matched tag whose src names an existing local file is decoded at
        // screen scale, passed through compositeImages and spanned over the whole tag; a missing
        // file leaves the tag as plain markup.
        CharSequence text = editText.getText();
        // 将输入的文字转换为可处理的格式
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // 匹配图片标记的规则
        Pattern buildPattern = buildPattern(tags);
        // 用规则匹配文本
        Matcher matcher = buildPattern.matcher(text);
        String url;
        while (matcher.find()) {
            url = MatchHtmlElementAttrValue.matchone(matcher.group(), "img", "src");
            if (url != null && FileOperation.isFileExist(url)) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                Bitmap info = decodeSampledBitmapFromResource(url, width, height);
                BitmapDrawable bitmapdrawable = new ImgCompress(getApplicationContext()).compositeImages(info);
                if (bitmapdrawable != null) {
                    ImageSpan span = new ImageSpan(bitmapdrawable);
                    builder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    /**
     * 文字中添加图片
     */
    public CharSequence replaceInit(CharSequence text, List<String> tags) {
        // Serves what 1, giving every listed fid tag a drawable made from its ratio rather than
        // from image bytes, which what 2 later covers with the real bitmap.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String url;
        // An empty list is skipped because buildPattern returns null for it and matcher() could
        // not be called.
        if (tags.size() > 0) {
            // 匹配图片标记的规则
            Pattern buildPattern = buildPattern(tags);
            // 用规则匹配文本
            Matcher matcher = buildPattern.matcher(text);
            while (matcher.find()) {
                url = MatchHtmlElementAttrValue.matchone(matcher.group(), "img", "small");
                // Tags without a "small" URL keep a ratio of 1.0; a tag that has "small" but no
                // "ratio" attribute passes null to parseFloat, which throws.
                float ratio = 1.0f;
                if (url != null) {
                    ratio = Float.parseFloat(MatchHtmlElementAttrValue.matchone(matcher.group(), "img", "ratio"));
                }
                BitmapDrawable bitmapdrawable = new ImgCompress(getApplicationContext(), bitmapImgCache).compositeImages(ratio);
                ImageSpan span = new ImageSpan(bitmapdrawable);
                builder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Serves what 2, spanning every occurrence of the given tag with a drawable from the decoded
     * bitmap; SpannableStringBuilder copies the spans already in the text, so images placed by
     * earlier messages stay.
     */
    public void replace(Bitmap bitmap, List<String> tags) {
        bitmapImgCache = LruDIskCache.create(getApplicationContext());
        CharSequence text = editText.getText();
        // 将输入的文字转换为可处理的格式
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (tags.size() > 0) {
            // 匹配图片标记的规则
            Pattern buildPattern = buildPattern(tags);
            // 用规则匹配文本
            Matcher matcher = buildPattern.matcher(text);
            while (matcher.find()) {
                BitmapDrawable bitmapdrawable = new ImgCompress(getApplicationContext(), bitmapImgCache).compositeImages(bitmap);
                ImageSpan span = new ImageSpan(bitmapdrawable);
                builder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // setText resets the cursor, so the selection is saved and restored around it.
        int index = getEditSelection();
        // 重新设置为可编辑格式
        editText.setText(builder);
        setEditSelection(index);
    }
    /**
     * Builds one alternation of literal tags, so markup characters in them match as themselves;
     * for tags A and B the result is "(" + quote(A) + "|" + quote(B) + ")", and an empty list
     * returns null.
     */
    private Pattern buildPattern(List<String> texts) {
        Pattern pattern = null;
        StringBuilder patternString = new StringBuilder();
        if (texts.size() > 0) {
            patternString.append('(');
            for (String name : texts) {
                patternString.append(Pattern.quote(name));
                patternString.append('|');
            }
            // 将最后一个|去掉
            patternString.replace(patternString.length() - 1, patternString.length(), ")");
            pattern = Pattern.compile(patternString.toString());
        }
        return pattern;
    }

    /**
     * Offers a single "提交" item plus a back button; only item 0 does anything.
     */
    public void showImagePickDialog() {
        String[] choices = {"提交"};
        new AlertDialog.Builder(this).setTitle("提交回答信息")
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // All whitespace is removed before the length check, so " a \n"
                                // becomes "a" with length 1 and is rejected like empty text.
                                if ((editText.getText().toString().replaceAll("\\s", "").length() <= 1)) {
                                    ToolToast.buildToast(AEAnswerActivity.this, "描述不能为空", 1500).show();
                                } else {
                                    MatchHtmlElementAttrValue htmlMatcher = new MatchHtmlElementAttrValue();
                                    // Any img tag whose src matched here means local images must
                                    // be uploaded first, and the upload callback then posts the
                                    // content itself.
                                    HashMap<String, String> localImages = htmlMatcher.matchImgRelpath(editText.getText().toString(), "img", "src");
                                    if (localImages != null && localImages.size() > 0) {
                                        upImgRun(localImages);
                                        // 上传图片
                                    } else {
                                        // With no images, the dialog is shown at 99 of 100 as a
                                        // busy indicator while the answer is posted.
                                        progressDialog = new MyProgressDialog(AEAnswerActivity.this);
                                        progressDialog.show();
                                        progressDialog.setCountGone();
                                        progressDialog.setMessage("数据提交中,请稍等...");
                                        progressDialog.setMax(100);
                                        progressDialog.setCurrent(99);
                                        progressDialog.show();
                                        // This path sends no token; only the image path adds one.
                                        Map<String, String> params = new HashMap<>();
                                        // Any literal "<br />" left in the text is sent as "&ltbr
                                        // &gt"; line breaks themselves are sent as typed.
                                        params.put("content", editText.getText().toString().replaceAll("<br />", "&ltbr &gt"));
                                        params.put("qid", String.valueOf(qid));
                                        // Types 1 and 3 edit the answer named by aid; every other
                                        // type posts a new answer under qid.
                                        if (type == 1 || type == 3) {
                                            params.put("aid", hsaeData.getId());
                                            AnswerEditIn(params);
                                        } else {
                                            QuestionsAddAnswerIn(params);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton("返回", null).show();
    }

    /**
     * Compresses each local image to the server's size limit and records its MD5; an IOException
     * drops that image from both files and fileMD5, so it is never uploaded and its key is never
     * rewritten.
     */
    public void upImgRun(HashMap<String, String> localImages) {
        Iterator<Map.Entry<String, String>> iter = localImages.entrySet().iterator();
        this.fileMD5 = new HashMap<>();
        Map.Entry<String, String> entry;
        List<File> files = new ArrayList<File>();
        // The dialog is shown before the compression loop so progress is visible while files are
        // prepared.
        progressDialog = new MyProgressDialog(this);
        progressDialog.setCountGone();
        progressDialog.setMessage("图片上传中,请稍等...");
        progressDialog.setMax(100);
        progressDialog.setCurrent(0);
        progressDialog.show();
        while (iter.hasNext()) {
            entry = iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            try {

                File file = new ImgCompress(this).getImgSize(new File(String.valueOf(val)), hsaeData.getUploadImgMaxSize());
                files.add(file);
                this.fileMD5.put(Encrypt.FileMD5(file), String.valueOf(key));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        uploadImages(files);
    }

    /**
     * UploadImg receives this activity as the upload listener, so byte progress reaches onUpload
     * while the request runs.
     */
    public void uploadImages(List<File> files) {
        new ApiWCK(AEAnswerActivity.this) {
            @Override
            public void UploadImgResponses(JSONArray r) {
                {
                    List<Map<String,String>> markingToFileIds = new ArrayList<>();
                    int length;
                    // Only the first min(fileMD5.size(), r.length()) results are read. With 3
                    // files and 2 results, the third file id is never placed in the content.
                    if (fileMD5.size() >= r.length()) {
                        length = r.length();
                    } else {
                        length = fileMD5.size();
                    }
                    for (int i = 0; i < length; i++) {
                        Map<String, String> markingToFileId = new HashMap<>();
                        try {
                            // An entry whose "error" is "0" is accepted; any other value cancels
                            // the dialog and stops the whole submission, while a malformed entry
                            // only skips itself.
                            if (r.getJSONObject(i).getString("error").equals("0")) {
                                String md5 = r.getJSONObject(i).getJSONObject("save").getString("md5");
                                String fileId = r.getJSONObject(i).getJSONObject("save").getString("file_id");
                                // Maps the content key stored for this MD5 to the server file id,
                                // so regularImgData can rewrite that key. An MD5 missing from
                                // fileMD5 puts a null key.
                                markingToFileId.put(fileMD5.get(md5), fileId);
                                markingToFileIds.add(markingToFileId);
                            } else {
                                progressDialog.cancle();
                                ToolToast.buildToast(AEAnswerActivity.this, "图片文件格式不支持或文件过大", 1000).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String data;
                    progressDialog.setMessage("数据提交中,请稍等...");
                    Map<String, String> hashMap = new HashMap<>();
                    // regularImgData replaces each local key with its file id before the same "<br
                    // />" escape as the no-image path.
                    data = new AEDisposeDescription().regularImgData(editText.getText().toString(), markingToFileIds).replaceAll("<br />", "&ltbr &gt");
                    hashMap.put("content", data);
                    // The token from getServer is sent with the content when images were uploaded.
                    hashMap.put("token", hsaeData.getToken());
                    hashMap.put("qid", String.valueOf(qid));
                    if (type == 1 || type == 3) {
                        hashMap.put("aid", hsaeData.getId());
                        AnswerEditIn(hashMap);
                    } else {
                        QuestionsAddAnswerIn(hashMap);
                    }
                }
            }
        }.UploadImg(files, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help_add_answer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Camera and gallery items call getServer before opening the picker, so the token and allowed
     * types are requested while the user chooses.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.help_save:
                showImagePickDialog();
                break;
            case R.id.help_add_camera:
                getServer();
                openCameraImage();
                break;
            case R.id.help_add_photo:
                getServer();
                openLocalImage();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    /**
     * 回答问题
     */
    private void QuestionsAddAnswerIn(Map<String, String> hashMap) {
        // Only the parameter names are logged, not the content; the dialog is closed before the
        // request, so no progress shows while adding.
        Log.e("QuestionsAddAnswer", hashMap.keySet().toString());
        if (progressDialog != null) {
            progressDialog.cancle();
        }
        new ApiWCK(this) {
            @Override
            public void QuestionsAddAnswerResponse(JSONObject response) {
                Intent intent = null;
                // Types 0 and 2 return to the question by qid; the others open the answer by aid,
                // and CLEAR_TOP reuses an existing instance of that screen in the back stack.
                if (type == 0 || type == 2) {
                    intent = new Intent(getApplicationContext(), QuestionDetailActivity.class);
                    intent.putExtra("qid", qid);
                } else {
                    intent = new Intent(getApplicationContext(), QuestionAnswerDetailActivity.class);
                    intent.putExtra("aid", hsaeData.getId());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (intent != null) {
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    if (progressDialog != null) {
                        progressDialog.cancle();
                    }
                    finish();
                }
            }

            @Override
            public void VolleyError() {
                // The base error handling runs first, then the dialog is closed so the user can
                // retry.
                super.VolleyError();
                if (progressDialog != null) {
                    progressDialog.cancle();
                }
            }
        }.QuestionsAddAnswer(hashMap);
    }

    /**
     * 编辑回答
     */
    private void AnswerEditIn(Map<String, String> hashMap) {

        // Only types 1 and 3 reach here: type 1 opens the question detail and type 3 the answer
        // detail, and both receive qid and aid; any dialog stays open until the response or error.
        new ApiWCK(AEAnswerActivity.this) {
            @Override
            public void AnswerEditResponse(JSONObject response) {
                Intent intent = null;
                if (type == 1 || type == 2) {
                    intent = new Intent(getApplicationContext(), QuestionDetailActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), QuestionAnswerDetailActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("qid", qid);
                intent.putExtra("aid", hsaeData.getId());
                if (intent != null) {
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    if (progressDialog != null) {
                        progressDialog.cancle();
                    }
                    finish();
                }
                if (progressDialog != null) {
                    progressDialog.cancle();
                }
            }

            @Override
            public void VolleyError() {
                super.VolleyError();
                if (progressDialog != null) {
                    progressDialog.cancle();
                }
            }
        }.AnswerEdit(hashMap);
    }

    /**
     * Decodes twice, first reading only the bounds so the sample size is known before pixel memory
     * is allocated.
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] bytes,
                                                         int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Works like the byte-array version but reads a local file path; an unreadable path leaves the
     * bounds at zero.
     */
    public static Bitmap decodeSampledBitmapFromResource(
            String realPath, int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(realPath, options);
    }

    /**
     * Starts at 2, so even small images are halved: 800x600 against a 1080x1920 screen returns 2.
     * For 4000x3000 the ratios are round(3000/1920)=2 and round(4000/1080)=4, the smaller is 2,
     * plus 2 gives 4; the decoder rounds sample sizes down to a power of two.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            inSampleSize = inSampleSize + 2;
        }

        return inSampleSize;
    }

    private ThreadPool threadPool;
    /**
     * Every message carries a List in obj: what 0 holds one src tag, what 1 holds the whole fid
     * tag list as its single element, and what 2 holds a tag and its bitmap; the cursor is saved
     * and restored around each setText, which would otherwise reset it.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List list = (List) msg.obj;
            int index;
            switch (msg.what) {
                case 0:
                    String srcTag = (String) list.get(0);
                    List<String> srcTags = new ArrayList<>();
                    srcTags.add(srcTag);
                    index = getEditSelection();
                    editText.setText(replaceInit(srcTags));
                    setEditSelection(index);
                    break;
                case 1:
                    List<String> fidTags = (List<String>) list.get(0);
                    index = getEditSelection();
                    editText.setText(replaceInit(editText.getText(), fidTags));
                    setEditSelection(index);
                    break;
                case 2:
                    String tag = String.valueOf(list.get(0));
                    List<String> tags = new ArrayList<>();
                    tags.add(tag);
                    Bitmap bitmap = (Bitmap) list.get(1);
                    replace(bitmap, tags);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Progress is scaled by 0.99, so a finished 2,000,000-byte upload shows 1,980,000 and the bar
     * stays short of full until submission; progressDialog was created in upImgRun before the
     * upload began.
     */
    @Override
    public void onUpload(long totalLength, long length) {
        progressDialog.setMessage("图片上传中,请稍等...");
        progressDialog.setMax(totalLength);
        progressDialog.setCurrent((long) ((length) * 0.99));
        progressDialog.show();
    }

    /**
     * 相机/相册图片获取后返回执行方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 5001 returns from the camera, using the inherited imageUriFromCamera, and 5002 from
        // the gallery via data.getData(); each path's marking is searched literally in the text so
        // the same picture is not inserted twice.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5001:
                // 判断是否已添加过该图片
                if (imageUriFromCamera != null) {
                    String realPath = getRealPathFromURI(imageUriFromCamera);
                    Pattern pm = Pattern.compile(Pattern.quote(setMarking(realPath)));
                    Matcher mm = pm.matcher(editText.getText().toString());
                    if (mm.find()) {
                        Toast.makeText(getApplicationContext(), "不能重复添加同一张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        checkMime(realPath);
                    }
                }

                break;
            case 5002:
                if (data != null) {
                    if (data.getData() != null) {
                        String realPath = getRealPathFromURI(data.getData());
                        Pattern pm = Pattern.compile(Pattern.quote(setMarking(realPath)));
                        Matcher mm = pm.matcher(editText.getText().toString());
                        if (mm.find()) {
                            ToolToast.buildToast(getApplicationContext(), "不能添加重复图片", 1000).show();
                        } else {
                            checkMime(realPath);
                        }
                    }
                }
                break;
            case 0:
                break;
            default:
                break;
        }
    }

    /**
     * The local type shadows the answer-type field and holds the file's MIME type, compared
     * against the types getServer stored; the first match inserts the image span and returns.
     */
    private void checkMime(String realPath) {
        String type = MediaFile.getMimeType(realPath);
        List<String> types = hsaeData.getImgType();
        for (int i = 0; i < types.size(); i++) {
            if (type.equals(types.get(i))) {
                String marking = setMarking(realPath);
                try {
                    // An IOException here breaks out of the loop, so the user sees the
                    // unsupported-format toast.
                    EditTextImgSpan(realPath, marking);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        ToolToast.buildToast(getApplicationContext(), "暂不支持该格式!", 1000).show();

    }


}
