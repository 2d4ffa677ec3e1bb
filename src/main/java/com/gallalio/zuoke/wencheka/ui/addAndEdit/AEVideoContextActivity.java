/*
 * Lets the user attach a video to a share, write its text, and submit it as a new share or as an
 * edit. The share arrives as an HSAEData extra. Picking a video in onActivityResult sets path and
 * calls videoUpload, whose token response shows the thumbnail and keeps the token. As an
 * UploadVideoListener, the activity gets progress, success and error callbacks that keep onUpload
 * and a disk cache of the success flag and uploaded file id. Save checks that cache and calls
 * articlesAdd or articlesEdit; if the upload is still running, the open progress dialog makes
 * uploadVideoSuccess submit when it ends.
 */
package com.gallalio.zuoke.wencheka.ui.addAndEdit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.camera.ImageUtils;
import com.gallalio.zuoke.wencheka.tools.dialog.MyProgressDialog;
import com.gallalio.zuoke.wencheka.tools.request.PostUploadVideoJsonObjectRequest;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;
import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;
import com.gallalio.zuoke.wencheka.tools.util.MediaFile;
import com.gallalio.zuoke.wencheka.ui.share.ShareVedioActivity;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AEVideoContextActivity extends ImageUtils implements ApiWCK.NotLogin, PostUploadVideoJsonObjectRequest.UploadVideoListener {

    /**
     * Share being built: read from the intent, written back to the caller on back press, and
     * turned into request fields by onSubmitData.
     */
    private HSAEData hsaeData;
    private EditText helpContextInput;

    /**
     * Disk-cache key for the file id of the last finished upload; uploadVideoSuccess sets it, and
     * a successful add or edit clears it.
     */
    private String videoIdKey = "videoId";
    /**
     * Disk-cache key for a "true"/"false" flag. It is set to "false" on every progress callback
     * and on error, and to "true" on success and in onCreate.
     */
    private String uploadSuccessKey = "VideoUploadSuccess";

    private ImageView imageView;
    private TextView textView;

    /**
     * Video shown and submitted: a local file path, a file id after upload, or a label. "unknown"
     * means there is none, and Save refuses it.
     */
    private String path = "unknown";
    /**
     * Non-null only while a Save waits for its result; uploadVideoSuccess treats a live dialog as
     * the sign that it must submit itself.
     */
    private MyProgressDialog progressDialog = null;

    /**
     * Total and sent sizes from the last progress callback, used to set up a new progress dialog
     * so it starts at the current point.
     */
    private long totalLength = 0;
    private long length = 0;
    /**
     * True from the first progress callback until success or error; while true, Save does not
     * submit directly.
     */
    private boolean onUpload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.share_video_context);
        // Registers this screen with SysApplication; finishBetweenActivity is called on it after a
        // successful submit.
        SysApplication.getInstance().addBetweenActivity(this);
        hsaeData = (HSAEData) this.getIntent().getSerializableExtra("HSAEData");
        helpContextInput = (EditText) this.findViewById(R.id.help_context_input);
        if (hsaeData.getIsEdit()) {
            ActionBarInit(R.id.help_context_toolbar, getString(R.string.ic_share_edit_context_grey));
            helpContextInput.setHint("编辑你的分享内容…");
        } else {
            ActionBarInit(R.id.help_context_toolbar, getString(R.string.ic_share_context_grey));
            helpContextInput.setHint("写下分享正文…");
        }

        // Starts the flag at "true", so that when no upload happens on this screen, Save goes
        // straight to submit.
        LruDIskCache cache = LruDIskCache.create(getApplicationContext());
        cache.addToDisk(uploadSuccessKey, "true".getBytes());

        textView = (TextView) findViewById(R.id.share_vedio_context_txt);
        imageView = (ImageView) findViewById(R.id.share_vedio_context_img);
        imageView.setImageResource(R.drawable.default_video);
        EditTextImgInit(helpContextInput, false, this);
        hsaeData = (HSAEData) this.getIntent().getSerializableExtra("HSAEData");
        dataInit();
    }

    public void dataInit() {
        /* 读取记录的数据  */
        if (hsaeData.getDescription() != null) {
            helpContextInput.setText(hsaeData.getDescription());
        }
        // A stored path takes priority over a vid. For an edit with neither, path gets a label
        // other than "unknown" so Save is still allowed. An add with no path shows the prompt and
        // leaves path "unknown".
        if (hsaeData.getIsEdit() || hsaeData.getVedioPath() != null) {
            if (hsaeData.getVedioPath() != null) {
                path = hsaeData.getVedioPath();
            } else if (hsaeData.getVid() != null && !hsaeData.getVid().equals("unknown")) {
                path = hsaeData.getVid();
            } else {
                path = "更换视频";
            }
            videoSet();
        } else {
            textView.setText("快来添加视频吧！");
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Copies the current text and path into hsaeData so the previous screen gets them back
        // with the result code.
        hsaeData.setDescription(helpContextInput.getText().toString());
        hsaeData.setVedioPath(path);
        hsaeData.setBackFlag(true);
        intent.putExtra("HSAEData", hsaeData);
        setResult(AETitleActivity.RESULTACTIVITY, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Despite its name, shows a one-item dialog whose only entry saves the share.
     */
    public void showImagePickDialog() {
        String[] items;
        items = new String[]{"保存"};
        new AlertDialog.Builder(this)
                .setTitle("保存分享信息")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                hsaeData.setDescription(helpContextInput.getText().toString());
                                // The progress dialog opens before the cache check. If an upload
                                // is running or the flag is "false", nothing is sent here, and the
                                // dialog stays open for uploadVideoSuccess to submit.
                                progressDialog = new MyProgressDialog(AEVideoContextActivity.this);
                                progressDialog.setCountGone();
                                progressDialog.setMessage("数据提交中!请耐心等待...");
                                progressDialog.setMax(totalLength);
                                progressDialog.setCurrent(length);
                                progressDialog.show();

                                LruDIskCache cache = LruDIskCache.create(getApplicationContext());
                                String isSuccess = new String(cache.getFromCache(uploadSuccessKey));
                                // Example: for an add whose upload stored file id "f1", the flag
                                // reads "true" and vid reads "f1", so articlesAdd runs.
                                if (!onUpload && isSuccess.equals("true")) {
                                    byte[] vidBytes = cache.getFromCache(videoIdKey);
                                    String vid = null;
                                    if (vidBytes != null) {
                                        vid = new String(vidBytes);
                                    }
                                    boolean isEdit = hsaeData.getIsEdit();
                                    // An edit needs a freshly uploaded vid or a share whose vid
                                    // was "unknown" or not set. An add needs a vid other than
                                    // "unknown". Anything else cancels with a retry message.
                                    if (isEdit && (vid != null && vid.length() > 0 || hsaeData.getVid() == null || hsaeData.getVid().equals("unknown"))) {
                                        articlesEdit(onSubmitData());
                                    } else if (!isEdit && vid != null && !vid.equals("unknown")) {
                                        articlesAdd(onSubmitData());
                                    } else {
                                        ToolToast.buildToast(AEVideoContextActivity.this, "视频上传失败！请重新添加视频！", 1000).show();
                                        progressDialog.cancle();
                                        progressDialog = null;
                                    }
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton("返回", null)
                .show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_video_context, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.help_add_camera://打开相机
                openCameraVideo();
                break;
            case R.id.help_add_photo://打开相册
                openLocalVideo();
                break;
            case R.id.help_save:
                // "unknown" means that no video was chosen, or that the last token request or
                // upload failed.
                if (!path.equals("unknown")) {
                    showImagePickDialog();
                } else {
                    ToolToast.buildToast(this, "请选择一个视频再提交!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    /**
     * Sends a new share. On success, it drops the cached file id so it is not resent, opens the
     * share screen with the returned zid using FLAG_ACTIVITY_CLEAR_TOP, and closes the registered
     * screens. On a network error, only the dialog closes, so the cached id stays for a retry.
     */
    private void articlesAdd(Map<String, String> data) {
        new ApiWCK(this) {
            @Override
            public void articlesAddResponse(String zid) {
                LruDIskCache.create(getApplicationContext()).clearCache(videoIdKey);
                if (progressDialog != null) {
                    progressDialog.setMax(progressDialog.getMax());
                    progressDialog.setMessage("分享创建成功");
                    progressDialog.cancle();
                }
                Intent intent = new Intent(getApplicationContext(), ShareVedioActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("zid", zid);
                startActivity(intent);
                SysApplication.getInstance().finishBetweenActivity();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }

            @Override
            public void VolleyError() {
                super.VolleyError();
                if (progressDialog != null) {
                    progressDialog.cancle();
                    progressDialog = null;
                }
            }
        }.articlesAdd(data, this);
    }

    /**
     * Works like articlesAdd but for an edit; the share screen it opens gets hsaeData's own id as
     * zid instead of a returned one.
     */
    private void articlesEdit(Map<String, String> data) {
        new ApiWCK(this) {
            @Override
            public void articlesEditResponse(JSONObject response) {
                LruDIskCache.create(getApplicationContext()).clearCache(videoIdKey);
                if (progressDialog != null) {
                    progressDialog.cancle();
                    progressDialog = null;
                }
                Intent intent = new Intent(getApplicationContext(), ShareVedioActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("zid", hsaeData.getId());
                startActivity(intent);
                SysApplication.getInstance().finishBetweenActivity();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }

            @Override
            public void VolleyError() {
                super.VolleyError();
                if (progressDialog != null) {
                    progressDialog.cancle();
                    progressDialog = null;
                }
            }
        }.articlesEdit(data, this);
    }

    private void videoSet() {
        // Shows the text after the last separator, so "/sdcard/DCIM/a.mp4" gives "a.mp4". A file
        // id with no separator is shown whole, because lastIndexOf returns -1.
        textView.setText(path.substring(path.lastIndexOf(File.separator) + 1));
        int thumbWidth = DisplayUtil.dip2px(this, 40);
        int thumbHeight = DisplayUtil.dip2px(this, 40);
        Bitmap bitmap = null;
        // Builds a thumbnail only when path names an existing file; a file id or label falls back
        // to the default drawable.
        if (FileOperation.isFileExist(path)) {
            bitmap = MediaFile.getVideoThumbnail(path, thumbWidth, thumbHeight, MediaStore.Images.Thumbnails.MICRO_KIND);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.default_video);
        }
        // The listener reads path when it is tapped, so it plays whatever path holds at that
        // moment.
        findViewById(R.id.share_vedio_context_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLocalVideoPlayer(path);
            }
        });
    }

    /**
     * Requests an upload token for the file at path. On success, it refreshes the preview and
     * keeps the token for onSubmitData. On failure, it resets path so Save is refused.
     */
    private void videoUpload() {
        new ApiWCK(this) {
            @Override
            public void UploadVideoResponse(Map<String, String> token) {
                videoSet();
                hsaeData.setToken(token.get("token"));
            }

            @Override
            public void UploadVideoError() {
                path = "unknown";
            }
        }.UploadVideo(new File(path), this);
    }


    private Map<String, String> onSubmitData() {
        // Starts from hsaeData's own field map and adds the content, the token if one exists, zid
        // (for edits only) and the cached file id.
        Map<String, String> map = hsaeData.getData();

        // Turns every literal "<br />" in the text into "&ltbr &gt" before sending.
        map.put("content", helpContextInput.getText().toString().replaceAll("<br />", "&ltbr &gt"));

        if (hsaeData.getToken() != null) {
            map.put("video_token", hsaeData.getToken());
        }
        if (hsaeData.getId() != null && hsaeData.getIsEdit()) {
            map.put("zid", hsaeData.getId());
        }
        String cachedVid = null;
        LruDIskCache cache = LruDIskCache.create(getApplicationContext());
        byte[] vidBytes = cache.getFromCache(videoIdKey);
        if (vidBytes != null) {
            cachedVid = new String(vidBytes);
        }
        // The cached vid is used once: it is cleared when the add or edit succeeds, so a later
        // submit does not resend it, while a retry after a failed submit still has it.
        if (cachedVid != null && cachedVid.length() > 0) {
            map.put("vid", cachedVid);
        }

        return map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handled cases turn a content URI into a file path, store it in hsaeData and start
        // the token request. A missing URI leaves path unchanged.
        if (requestCode != 0) {
            switch (requestCode) {
                case 5004:
                    if (videoUriFromCamera != null) {
                        path = getRealPathFromURI(videoUriFromCamera);
                        hsaeData.setVedioPath(path);
                        videoUpload();
                    }
                    break;
                case 5005:
                    if (data != null && data.getData()!= null) {
                        path = getRealPathFromURI(data.getData());
                        hsaeData.setVedioPath(path);
                        videoUpload();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void Back() {
        onBackPressed();
    }

    @Override
    public void onUploadVideo(long totalLength, long length) {
        this.totalLength = totalLength;
        this.length = length;
        onUpload = true;
        LruDIskCache cache = LruDIskCache.create(getApplicationContext());
        cache.addToDisk(uploadSuccessKey, "false".getBytes());
        if (progressDialog != null) {
            progressDialog.setCurrent(length);
        }
    }

    @Override
    public void uploadVideoSuccess(JSONObject response) {
        onUpload = false;
        try {
            // A resp_code of 0 means success. The file id from result.save.file_id then replaces
            // the local path and is stored in both hsaeData and the cache.
            if (response.getInt("resp_code") == 0) {
                JSONObject result = response.getJSONObject("result");
                JSONObject save = result.getJSONObject("save");
                path = save.getString("file_id");
                hsaeData.setVid(path);
                LruDIskCache cache = LruDIskCache.create(getApplicationContext());
                cache.addToDisk(videoIdKey, path.getBytes());
                cache.addToDisk(uploadSuccessKey, "true".getBytes());
                // A live dialog means Save was pressed during the upload, so the submit happens
                // here: as an add when hsaeData has no id, otherwise as an edit. The dialog is
                // closed right after the call, so the response handlers find it null.
                if (progressDialog != null) {
                    if (hsaeData.getId() == null) {
                        articlesAdd(onSubmitData());
                    } else {
                        articlesEdit(onSubmitData());
                    }
                    progressDialog.cancle();
                    progressDialog = null;
                }
            } else {
                // A refused upload ends as a failed one.
                uploadVideoError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            uploadVideoError();
        }
    }

    @Override
    public void uploadVideoError() {
        onUpload = false;
        // As after a failed token request, Save waits for another video.
        path = "unknown";
        if (progressDialog != null) {
            progressDialog.cancle();
            progressDialog = null;
        }
        // Keeps the flag at "false" so a later Save does not submit until a new upload succeeds.
        LruDIskCache cache = LruDIskCache.create(getApplicationContext());
        cache.addToDisk(uploadSuccessKey, "false".getBytes());
    }
}
