/*
 * Shows a full-width grid dialog of share targets anchored to the bottom of the screen, and routes
 * a tapped target to the matching channel. Builder.create builds the dialog with a PictureAdapter
 * over its fixed label list. onItemClick then reads the tapped cell's title text to choose a
 * branch, so the labels in shareString must stay identical to the strings tested in onItemClick
 * and getView. Every branch takes its content from the map given to the Builder. QQ and Qzone call
 * the shared AppConstants.mTencent directly, WeChat targets start SendToWXActivity, Weibo hands a
 * bundle to WBShare, and the rest copy the link or open the system share chooser.
 */
package com.gallalio.zuoke.wencheka.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.share.qq.Util;
import com.gallalio.zuoke.wencheka.share.sina.WBShare;
import com.gallalio.zuoke.wencheka.share.wechat.SendToWXActivity;
import com.gallalio.zuoke.wencheka.widget.ToolToast;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class Gidedalog extends AlertDialog {


    @SuppressLint("ValidFragment")
    public Gidedalog(Activity context, int theme) {
        super( context, theme);
    }

    /**
     * Feeds the grid one cell per label in shareString, showing the label and picking an icon by
     * matching the label text. A label that matches no icon branch leaves the image untouched, so
     * a recycled cell keeps the icon it last showed.
     */
    private static class PictureAdapter extends BaseAdapter {
        private List<Picture> pictures = new ArrayList<>();
        private LayoutInflater inflater;
        private View view;
        private ViewGroup viewGroup;
        private int i;
        String[] shareString;
        public PictureAdapter(Context context,String[] shareString) {
            this.inflater = LayoutInflater.from(context);
            this.shareString = shareString;
        }

        @Override
        public int getCount() {
            // A null label array gives an empty grid instead of failing.
            return shareString != null ? shareString.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only a new cell is inflated and has its two child views looked up. Recycled cells
            // reuse the holder stored in their tag, which avoids repeated findViewById calls while
            // scrolling.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gidedalog_adapter, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.image= (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.title.setText(shareString[position]);
            // The label is also stored as the title's tag, although onItemClick reads the text
            // instead.
            viewHolder.title.setTag(shareString[position]);
            // Each of the seven labels in Builder.shareString has its own icon branch here.
            if(shareString[position]=="QQ"){
                viewHolder.image.setImageResource(R.drawable.share_icon_qq);
            }else if(shareString[position]=="QQ空间"){
                viewHolder.image.setImageResource(R.drawable.share_icon_qzone);
            }else if(shareString[position]=="微博"){
                viewHolder.image.setImageResource(R.drawable.share_icon_sinaweibo);
            }else if(shareString[position]=="微信"){
                viewHolder.image.setImageResource(R.drawable.share_icon_wechat);
            }else if(shareString[position]=="朋友圈"){
                viewHolder.image.setImageResource(R.drawable.share_icon_wechatfriends);
            }else if(shareString[position]=="复制链接"){
                viewHolder.image.setImageResource(R.drawable.share_icon_copy);
            }else if(shareString[position]=="更多"){
                viewHolder.image.setImageResource(R.drawable.share_icon_more);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView title;
            public ImageView image;
        }
    }

    /**
     * Keeps the activity and the share content map. create must run before any item click, because
     * onItemClick dismisses the dialog field that create assigns.
     */
    public static class Builder implements AdapterView.OnItemClickListener{
        private Dialog dialog;
        /**
         * The order here sets the order of cells in the grid. Each label is also the value that
         * onItemClick branches on.
         */
        private String[] shareString={"QQ","QQ空间","微博","微信","朋友圈","复制链接","更多"};
        private Activity context;
        private Map<String, String> hashMap;
        /**
         * The map is expected to use the Share_Type key strings. Missing keys just yield null
         * values in the bundle and in the QQ params.
         */
        public Builder(Activity context, Map<String, String> hashMap) {
            this.context = context;
            this.hashMap= hashMap;
        }

        public Dialog create() {
            dialog = new Dialog(context, R.style.CustomDatePickerDialog);
            dialog.setTitle("分享到");
            dialog.setContentView(R.layout.squared_up);
            GridView gridview = (GridView)dialog.findViewById(R.id.gridview);
            gridview.setAdapter(new PictureAdapter(context,shareString));
            dialog.setCanceledOnTouchOutside(true);
            gridview.setOnItemClickListener(this);
            // Sets the window gravity to the bottom and its width to MATCH_PARENT, so the grid
            // opens along the bottom edge of the screen.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
            return dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
           // The branch is chosen from the tapped cell's title text. If the cell has no title
           // view, nothing happens and the dialog stays open.
           TextView title = (TextView) view.findViewById(R.id.title);
            // Copies the six share fields into a bundle for the targets that hand off to other
            // classes (Weibo, WeChat and copy link). The QQ branches build their own params from
            // the map instead.
            Bundle bundle = new Bundle();
            bundle.putString(AppConstants.Share_Type.Share_Type, hashMap.get("sharetype"));
            bundle.putString(AppConstants.Share_Type.TITLE,hashMap.get("title"));
            bundle.putString(AppConstants.Share_Type.DESCRIPTION,hashMap.get("description"));
            bundle.putString(AppConstants.Share_Type.TARGE_URL,hashMap.get("targeurl"));
            bundle.putString(AppConstants.Share_Type.IMG_URL,hashMap.get("imgurl"));
            bundle.putString(AppConstants.Share_Type.VIDEO_URL,hashMap.get("vidoeurl"));
            // One listener shows a toast for each outcome of a QQ or Qzone share: cancel, error or
            // success.
            IUiListener qqShareListener = new IUiListener() {
                public void onCancel() {
                    Util.toastMessage(context, "取消分享");

                }
                public void onError(UiError e) {
                    Util.toastMessage(context, "分享出错");

                }
                public void onComplete(Object response) {
                    Util.toastMessage(context, "分享成功");
                }
            };
            if (title!=null){
                String type = title.getText().toString();

                if(type.equals("QQ")){
                    // Creates the shared Tencent instance on first use, or after the Qzone branch
                    // has released and cleared it.
                    if (AppConstants.mTencent == null) {
                        AppConstants.setTencent(context);
                    }
                    int shareType;
                    int extraFlag;
                    // shareType goes out as req_type and extraFlag as cflag. A cflag of 0 sets no
                    // extra QQ options.
                    shareType = AppConstants.Share_Type.IMG.equals(hashMap.get("sharetype")) ? 5 : 1;
                    extraFlag = 0;
                    final Bundle params = new Bundle();
                    // 5 为纯图片分享类型
                    if (shareType != 5) {
                        params.putString("title", hashMap.get("title"));
                        params.putString("targetUrl", hashMap.get("targeurl"));
                        params.putString("summary", hashMap.get("description"));
                    }

                    // A pure image share sends the image as a local path, and any other share
                    // sends it as a remote URL. For example, sharetype "1" gives req_type 5 and
                    // puts imgurl under imageLocalUrl, with no title, link or summary. Sharetype
                    // "0" gives req_type 1, puts imgurl under imageUrl and adds all three text
                    // fields.
                    if (shareType == 5) {
                        params.putString("imageLocalUrl", hashMap.get("imgurl"));
                    } else {
                        params.putString("imageUrl", hashMap.get("imgurl"));
                    }
                    params.putString(shareType == 5 ? "imageLocalUrl" : "imageUrl", hashMap.get("imgurl"));

                    params.putString("appName", "问车咖");
                    params.putInt("req_type", shareType);
                    params.putInt("cflag", extraFlag);
                    if (shareType == 2) {
                        params.putString("audio_url", "http://h.hiphotos.baidu.com/image/pic/item/c995d143ad4bd1130c0ee8e55eafa40f4afb0521.jpg");
                    }
                    // Starts the share with the activity as host and passes qqShareListener for
                    // the result.
                    AppConstants.mTencent.shareToQQ(context, params, qqShareListener);
                }else if(type.equals("QQ空间")){
                    // The terrace entry marks the chosen platform in the bundle, although this
                    // branch does not pass the bundle on.
                    bundle.putString("terrace","qzone");
                    if (AppConstants.mTencent == null) {
                        AppConstants.setTencent(context);
                    }
                    final Bundle params = new Bundle();
                    // Qzone always gets req_type 1. The image URL is wrapped in a one-item list,
                    // because the imageUrl key here is put as a string ArrayList.
                    params.putInt("req_type", 1);
                    params.putString("title", hashMap.get("title"));
                    params.putString("summary", hashMap.get("description"));
                    params.putString("targetUrl", hashMap.get("targeurl"));
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(hashMap.get("imgurl"));
                    params.putStringArrayList("imageUrl", imageUrls);
                            AppConstants.mTencent.shareToQzone(context, params, qqShareListener);
                            // After the share starts, the instance is released and cleared. The
                            // next QQ or Qzone tap therefore builds a fresh one through
                            // setTencent.
                            if (AppConstants.mTencent != null) {
                                AppConstants.mTencent.releaseResource();
                                AppConstants.mTencent = null;
                            }

                }else if(type.equals("微博")){
                    bundle.putString("terrace","wb");
                    // Hands the bundle, with terrace set to "wb", to a new WBShare.
                    new WBShare(context,bundle);

                }else if(type.equals("微信")){
                    bundle.putString("terrace","wx");
                    // Registers the app with the WeChat API before SendToWXActivity starts. That
                    // activity receives the full bundle, and the terrace value "wx" here versus
                    // "wxf" in the next branch is the only difference between the two bundles.
                    IWXAPI api = WXAPIFactory.createWXAPI(context, AppConstants.WX_APP_ID, false);
                    api.registerApp(AppConstants.WX_APP_ID);
                    Intent intent = new Intent(context, SendToWXActivity.class);
                    intent.putExtras(bundle);
                    Log.e("bundle1",bundle.getString(AppConstants.Share_Type.Share_Type));
                    context.startActivity(intent);

                }else if(type.equals("朋友圈")){
                    bundle.putString("terrace","wxf");
                    IWXAPI api = WXAPIFactory.createWXAPI(context, AppConstants.WX_APP_ID, false);
                    api.registerApp(AppConstants.WX_APP_ID);
                    Intent intent = new Intent(context, SendToWXActivity.class);
                    intent.putExtras(bundle);
                    Log.e("bundle1",bundle.toString());
                    context.startActivity(intent);

                }else if(type.equals("复制链接")){
                    // Copies the target URL, read back from the bundle, to the clipboard.
                    com.gallalio.zuoke.wencheka.tools.util.Util.copy(bundle.getString(AppConstants.Share_Type.TARGE_URL),context);
                    ToolToast.buildToast(context,"成功复制到粘贴板上！",1000).show();
                }else if(type.equals("更多")){
                    // Builds one line of text with the title in brackets, a prompt, the target
                    // link and a sign-off. It then offers that text through the system chooser,
                    // which uses the share title as its heading.
                    String shareText= "【" + hashMap.get("title")+ "】(点击下面链接查看)"+hashMap.get("targeurl")+"来自问车咖";
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT,"分享");
                    intent.putExtra(Intent.EXTRA_TEXT,shareText);
                    // FLAG_ACTIVITY_NEW_TASK is set on the inner send intent. The chooser itself
                    // is started from the activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(Intent.createChooser(intent,hashMap.get("title")));
                }
                // Any tapped cell that has a title closes the dialog after its branch runs, even
                // when its label matches no branch.
                dialog.dismiss();
            }

        }

    }
}
