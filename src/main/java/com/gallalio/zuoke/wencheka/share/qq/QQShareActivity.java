/*
 * Starts a QQ share as soon as the activity is created, and closes itself when QQ reports back.
 * onCreate copies the share fields from the intent extras into a map and builds the QQ params from
 * them. doShareToQQ then posts the share call to the main thread. onActivityResult hands QQ's
 * result to qqShareListener, and each of its callbacks ends by finishing the activity. The Tencent
 * instance and app id are static, so they outlive a single activity, and onDestroy releases the
 * instance's resources.
 */
package com.gallalio.zuoke.wencheka.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.share.AppConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class QQShareActivity extends FragmentActivity {

    /**SDK实例对象*/
    public static Tencent mTencent;

    /**和QQ互联接入时获取的App_ID*/
    public static String mAppid;

    private Map<String,String> map;

    /**
     * 请求参数：标题
     */
    private TextView title = null;

    /**
     * 请求参数：图片
     */
    private TextView imageUrl = null;

    /**
     * 请求参数：应用名称
     */
    private TextView appName = null;

    /**
     * Holds 1 for a share with title, link and summary, and is switched to 5 in onCreate for an
     * image share. The listener and the result handler read it as well.
     */
    private int shareType = 1;

    /**
     * Values 0x01 and 0x02 pick which of the two hint toasts onCreate shows. The flag is also sent
     * to QQ as cflag, so at 0 no toast shows and cflag goes out as 0.
     */
    private int mExtraFlag = 0x00;

    /**
     * (qq)分享回调接口
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            // Only shares that are not image shares log the cancel, but the activity closes in
            // every case.
            if (shareType != 5) {
                Log.e("onCancel", " \"onCancel: \"");
            }
            finish();
        }

        @Override
        public void onComplete(Object response) {
            Util.toastMessage(QQShareActivity.this, "分享成功");
            Log.e("onComplete", " \"onComplete: \"");
            finish();
        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(QQShareActivity.this, "分享失败");
            Log.e("onError", " \"onError: \"");
            finish();
        }
    };

    Toast mToast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_share_activity);
        map = new HashMap<String, String>();
        // Every field, plus terrace, is read straight from the extras under the Share_Type key
        // strings, so callers must supply extras.
        Bundle bundle = getIntent().getExtras();
        Log.e("bundle",bundle.getString("sharetype"));
        map.put("sharetype",bundle.getString("sharetype"));
        map.put("title",bundle.getString("title"));
        map.put("description",bundle.getString("description"));
        map.put("targeurl",bundle.getString("targeurl"));
        map.put("imgurl",bundle.getString("imgurl"));
        map.put("vidoeurl",bundle.getString("vidoeurl"));
        map.put("terrace",bundle.getString("terrace"));
        // An image share (sharetype IMG) goes to QQ as a pure image share; any other keeps type 1.
        if (AppConstants.Share_Type.IMG.equals(map.get("sharetype"))) {
            shareType = 5;
        }

        // The instance is created only while mAppid is still empty. Because both fields are
        // static, later launches reuse the app id and instance set by the first one.
        if (TextUtils.isEmpty(mAppid)) {
            mAppid = "YOUR_QQ_APP_ID";
            mTencent = Tencent.createInstance(mAppid, this);
        }

        final Bundle params = new Bundle();
        // 5 为纯图片分享类型
        if (shareType != 5) {
            params.putString("title", map.get("title"));
            params.putString("targetUrl",map.get("targeurl"));
            params.putString("summary", map.get("description"));
        }

        // For sharetype "1" (an image share), this puts imgurl under imageLocalUrl with no title,
        // link or summary. For any other sharetype, imgurl goes under imageUrl alongside all three
        // text fields.
        if (shareType == 5) {
            params.putString("imageLocalUrl", map.get("imgurl"));
        } else {
            params.putString("imageUrl", map.get("imgurl"));
        }
        params.putString(shareType == 5 ? "imageLocalUrl" : "imageUrl", map.get("imgurl"));

        params.putString("appName", "问车咖");
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtraFlag);
        if (shareType == 2) {
            params.putString("audio_url", "http://h.hiphotos.baidu.com/image/pic/item/c995d143ad4bd1130c0ee8e55eafa40f4afb0521.jpg");
        }

        // The bits are tested in order, so if both were set only the first hint would show.
        if ((mExtraFlag & 1) != 0) {
            showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
        } else if ((mExtraFlag & 2) != 0) {
            showToast("在好友选择列表隐藏了qzone分享选项~~~");
        }
        doShareToQQ(params);
    }

    /**
     * 接收activity结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 10103 go to the SDK together with qqShareListener. Request
        // code 0 is the image chooser started by startPickLocaleImage.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        } else if (requestCode == 0) {
            String path = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null || data.getData() == null) {
                    path = null;
                } else {
                    Uri uri = data.getData();
                    path = Util.getPath(this, uri);
                }
            }
            // A cancelled pick, or one with no data, leaves path null. The retry hint then shows
            // only for shares that are not image shares.
            if (path != null) {
                imageUrl.setText(path);
            } else {
                if (shareType != 5) {
                    showToast("请重新选择图片");
                }
            }
        }
    }

    /**
     * 调用QQ分享
     */
    private void doShareToQQ(final Bundle params) {
        // 在主线程中调用分享
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // When mTencent is null, nothing is shared and no listener callback will run to
                // finish the activity.
                if (null != mTencent) {
                    mTencent.shareToQQ(QQShareActivity.this, params, qqShareListener);
                }
            }
        });
    }

    /**
     * Opens a chooser for openable images, using the document-open action from KitKat onward. It
     * uses request code 0, so onActivityResult can turn the chosen Uri into a file path.
     */
    private static final void startPickLocaleImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (Build.VERSION.SDK_INT >= Util.Build_VERSION_KITKAT) {
            intent.setAction(Util.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "本地图片"), 0);
    }

    /**
     * 显示提示
     *
     * @param text
     */
    private void showToast(String text) {
        // While the activity is not finishing, one toast is reused so each new message replaces
        // the last. Otherwise a new toast is made.
        if (mToast != null && !super.isFinishing()) {
            mToast.setText(text);
            mToast.show();
        } else {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static instance's resources when the activity ends but keeps the reference
        // itself.
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }

}
