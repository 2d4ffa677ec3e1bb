/*
 * Binds a list of comment maps to rows that show the author's avatar, name, time, count and latest
 * text, plus a nested stack of quoted replies built from each row's "build" list. Tapping the
 * latest text or any quoted reply runs popAction, which labels the shared popup menu from that
 * view's tag map and shows it beside the view. showPop copies the same tag onto the five menu
 * items so that onClick can read cid, position and flags back. The praise and favourite items send
 * a request through ApiWCK, and the response callback flips the matching flag in comments and
 * calls notifyDataSetChanged to redraw. Tapping the avatar opens either the user's own page or
 * another user's page.
 */
package com.gallalio.zuoke.wencheka.style;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.api.ThreadPool;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;
import com.gallalio.zuoke.wencheka.tools.util.AsyncShowImg;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.PersonActivity;
import com.gallalio.zuoke.wencheka.ui.ReportAlertDialog;
import com.gallalio.zuoke.wencheka.ui.person.Hisperson;
import com.gallalio.zuoke.wencheka.widget.RoundImageView;
import com.gallalio.zuoke.wencheka.widget.ToolToast;
import com.gallalio.zuoke.wencheka.widget.emoji.InputHelper;
import com.gallalio.zuoke.wencheka.widget.emoji.KJEmojiFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The callbacks from both implemented interfaces end in listener.onBack, through onBack and Back.
 */
public class StyleComment extends BaseAdapter implements View.OnClickListener, ApiWCK.NotLogin, ReportAlertDialog.Builder.BackListener {
    /**
     * Each map is read by getView and changed in place by the praise and favourite callbacks. It
     * needs non-null values for comment_img, lastComment (a CharSequence), comment_name,
     * comment_count, comment_time, cid, uid, is_praise and is_favorites, because each one is read
     * with toString or cast. The "build" value may be null.
     */
    private List<Map<String, Object>> comments;
    private Activity context;
    /**
     * Handed to each AsyncShowImg that getView creates.
     */
    private boolean scrollState = false;
    private TextView tv_pop_speech;
    private TextView tv_pop_favor;
    private TextView tv_pop_dislike;
    private TextView tv_pop_copy;
    private TextView tv_pop_report;
    /**
     * One popup is shared by all rows. initPopWindow replaces it on each getView call unless it is
     * showing.
     */
    private PopupWindow popupWindow;
    private BackListener listener;
    private KJEmojiFragment emojiview;
    private int[] color = null;
    private final LruDIskCache bitmapImgCache;
    private ThreadPool threadPool;
    /**
     * This padding in pixels goes on every side of each nested reply box, so insets add up with
     * depth. With three replies, the text of reply 1 sits 9 px inside the outer box.
     */
    private int pad = 3;

    public StyleComment(Activity context, List<Map<String, Object>> comments, KJEmojiFragment emojiview, int[] color, BackListener listener) {
        this.context = context;
        this.comments = comments;
        this.color = color;
        this.listener = listener;
        this.emojiview = emojiview;
        bitmapImgCache = LruDIskCache.create(context);
        threadPool = new ThreadPool(context);
    }

    /**
     * Only affects image loads started by later getView calls.
     */
    public void setScrollState(boolean scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Rows are never enabled or selectable as a whole, so taps reach only the listeners set on the
     * avatar, the latest text and the reply views.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem has no such guard.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds a row by reusing the holder of a recycled view, filling the text fields, tagging the
     * latest text with a string copy of the row for the popup, and rebuilding the reply stack.
     * Both branches call initPopWindow, so every bind may swap the popup and its five menu fields.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.main_item, null);
            holder.comment_img = (RoundImageView) convertView.findViewById(R.id.comment_img);
            holder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
            holder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
            holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.main_linearLayout);
            holder.lastcomment = (TextView) convertView.findViewById(R.id.main_textView);
            convertView.setTag(holder);
            initPopWindow();
        } else {
            holder = (ViewHolder) convertView.getTag();
            initPopWindow();
        }
        // A missing key here throws NullPointerException through toString. lastComment must be a
        // CharSequence for the cast.
        String url = comments.get(position).get("comment_img").toString();
        CharSequence lastComment = (CharSequence) comments.get(position).get("lastComment");
        String comment_name = comments.get(position).get("comment_name").toString();
        holder.comment_count.setText(comments.get(position).get("comment_count").toString());
        holder.comment_name.setText(comment_name);
        holder.comment_time.setText(comments.get(position).get("comment_time").toString());
        holder.lastcomment.setText(InputHelper.displayEmoji(holder.lastcomment.getResources(), lastComment));
        // Values are copied as strings so popup actions can find the comment: cid is the request
        // target, position indexes comments in the callbacks, and is_build "lastcomment" marks a
        // top-level comment rather than a reply.
        Map<String, String> tag = new HashMap<String, String>();
        tag.put("cid", comments.get(position).get("cid").toString());
        tag.put("uid", comments.get(position).get("uid").toString());
        tag.put("content", lastComment.toString());
        tag.put("name", comment_name);
        tag.put("is_praise", comments.get(position).get("is_praise").toString());
        tag.put("is_favorites", comments.get(position).get("is_favorites").toString());
        tag.put("position", String.valueOf(position));
        tag.put("is_build", "lastcomment");
        holder.lastcomment.setTag(tag);
        holder.lastcomment.setOnClickListener(new popAction());
        List<Map<String, Object>> build = (List<Map<String, Object>>) comments.get(position).get("build");
        // Each bind starts a new avatar load, with default_header as the placeholder.
        new AsyncShowImg(url, holder.comment_img, R.drawable.default_header, scrollState, context);
        holder.comment_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid is read from comments at tap time, using the position captured when the
                // row was bound.
                String person_uid = comments.get(position).get("uid").toString();
                if (Util.isLoginUser(context, person_uid)) {
                    Intent intent = new Intent(context, PersonActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    Intent intent = new Intent(context, Hisperson.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putString("uid", person_uid);
                    intent.putExtras(mbundle);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        });
        // add starts from the last index, so the outermost box holds the last reply and the
        // earlier ones nest inside it. For size 3 the boxes are index 2 containing 1 containing 0.
        int size = build == null ? 0 : build.size();
        // A recycled row still holds the previous row's reply stack, so it is cleared first.
        holder.layout.removeAllViews();
        if (size > 0)
            holder.layout.addView(add(context, size - 1, pad, build, color, position));
        return convertView;
    }


    /**
     * Recursively builds a padded vertical box. Its first child is the box for index-1 (if any)
     * and its last child is the inflated view for build[index]. The reply map itself becomes the
     * view's tag, so it needs name, content, cid, is_praise and is_favorites for the popup.
     */
    private LinearLayout add(Context context, int index, int pad, final List<Map<String, Object>> build, int[] color, int position) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.add, null);
        TextView commentname = (TextView) linearLayout.findViewById(R.id.add_textView01); // 评论的签名
        TextView commentnumber = (TextView) linearLayout.findViewById(R.id.add_textView02); // 评论的楼数
        TextView commentcontent = (TextView) linearLayout.findViewById(R.id.add_textView03); // 评论的内容
        Map<String, Object> tag = build.get(index);
        // These keys are written into the shared reply map, so they stay in the comments data
        // after binding.
        tag.put("position", String.valueOf(position));
        tag.put("is_build", "build");
        // The displayed reply number is one-based: index 0 shows "1".
        commentnumber.setText("" + (index + 1));
        commentname.setText(tag.get("name").toString());
        commentcontent.setText(InputHelper.displayEmoji(commentcontent.getResources(), ((CharSequence) tag.get("content"))));
        commentcontent.setTag(tag);
        LinearLayout addLayout = new LinearLayout(context);
        addLayout.setOrientation(LinearLayout.VERTICAL);
        // The box background follows the night-mode setting at bind time.
        if (Util.isNightModel(context))
            addLayout.setBackgroundResource(R.drawable.widget_toast_bg_night);
        else
            addLayout.setBackgroundResource(R.drawable.widget_toast_bg);
        addLayout.setPadding(pad, pad, pad, pad);
        // Recursion stops at index 0, so the depth of nested boxes equals the number of replies.
        if (index != 0)
            addLayout.addView(add(context, index - 1, pad, build, color, position));
        linearLayout.setTag(tag);
        addLayout.addView(linearLayout);
        // The listener is on the whole reply view, and its tag is the same reply map that
        // popAction and showPop read.
        linearLayout.setOnClickListener(new popAction());
        return addLayout;
    }

    /**
     * Creates a new popup and rebinds the five menu fields. The popup shown is always the one
     * built by the latest getView call. A popup that is showing is kept, so its items still
     * dismiss it.
     */
    private void initPopWindow() {
        // Replacing a popup that is showing would strand it, because the menu fields would then
        // point at a different popup's items.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.list_item_pop, null);
        //测量PopupWindow内容的宽高
        contentView.measure(0, 0);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is what lets a PopupWindow react to outside touches on older
        // Android releases.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
        tv_pop_speech = (TextView) contentView.findViewById(R.id.tv_pop_speech);
        tv_pop_favor = (TextView) contentView.findViewById(R.id.tv_pop_favor);
        tv_pop_dislike = (TextView) contentView.findViewById(R.id.tv_pop_dislike);
        tv_pop_copy = (TextView) contentView.findViewById(R.id.tv_pop_copy);
        tv_pop_report = (TextView) contentView.findViewById(R.id.tv_pop_report);
    }


    /**
     * Shows the popup with its top-left at screen point (x, y), which popAction passes as the
     * tapped view's top-left. If the menu is taller than the view, y moves up so their bottoms
     * line up: a 60 px view and a 100 px menu raise y by 40.
     */
    public void showPop(View view, int x, int y) {
        // 计算弹出pop的高度
        int menuItemsHeight = popupWindow.getContentView().getMeasuredHeight();
        int viewHeight = view.getHeight();
        if (viewHeight < menuItemsHeight)
            y = y - (menuItemsHeight - viewHeight);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        // These flags are set after showing, and update() applies them to the popup already on
        // screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        if (popupWindow.isShowing()) {
        }
        // Each menu item gets the tapped view's tag map, so onClick knows which comment the action
        // targets. Listeners are reset too, because the items may belong to a freshly built popup.
        tv_pop_speech.setTag(view.getTag());
        tv_pop_favor.setTag(view.getTag());
        tv_pop_dislike.setTag(view.getTag());
        tv_pop_copy.setTag(view.getTag());
        tv_pop_report.setTag(view.getTag());
        tv_pop_speech.setOnClickListener(this);
        tv_pop_favor.setOnClickListener(this);
        tv_pop_dislike.setOnClickListener(this);
        tv_pop_copy.setOnClickListener(this);
        tv_pop_report.setOnClickListener(this);
    }

    /**
     * Dismisses the popup, then dispatches on the item's id using the tag map that showPop copied
     * onto the item.
     */
    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        final Map<String , String > tag = (java.util.Map<String, String>) view.getTag();
        Log.e("popShow", tag.toString());
        Map<String,String> params = new HashMap<String,String>();
        switch (view.getId()) {
            case R.id.tv_pop_speech:
                // The reply target is the tapped comment's cid and name, and the keyboard opens on
                // the emoji fragment's edit text.
                emojiview.setComment(tag.get("cid"), tag.get("name"));
                Util.showSoftKeyboard(context, emojiview.getEditText());
                Log.e("回复", "回复");
                break;
            case R.id.tv_pop_favor:
                // The operation follows the flag as it was when the tag was set: "1" sends cancel,
                // anything else sends add. Type is always "1".
                if (tag.get("is_praise").equals("1"))
                params.put("operation","cancel");
                else params.put("operation","add");
                params.put("target",tag.get("cid"));
                params.put("type",String.valueOf(1));
                Log.e("params",params.toString());

                // The response handler is overridden inline, and this adapter is passed as the
                // ApiWCK.NotLogin handler.
                new ApiWCK(context) {
                    @Override
                    public void PraiseOperationResponse() {
                        // For a reply, a linear scan of the row's build list sets the flag on the
                        // first entry with the same cid. For a top-level comment, the flag is set
                        // and comment_count moves by one: on cancel "5" becomes "4". Reply counts
                        // are left unchanged.
                        int position = Integer.parseInt(tag.get("position"));
                        Map<String, Object> obj = comments.get(position);
                        if (tag.get("is_praise").equals("1")) {
                            if (tag.get("is_build").equals("build")) {
                                List<Map<String, Object>> buildlist = (List<Map<String, Object>>) obj.get("build");
                                for (int i = 0; i < buildlist.size(); i++) {
                                    if (buildlist.get(i).get("cid").equals(tag.get("cid"))) {
                                        buildlist.get(i).put("is_praise", "0");
                                        break;
                                    }
                                }
                                obj.put("build",buildlist);
                            } else {
                                obj.put("is_praise", "0");
                                obj.put("comment_count",String.valueOf(Integer.parseInt(obj.get("comment_count").toString())-1));
                            }
                            ToolToast.buildToast(context, "取消赞成功", 1000).show();
                        } else {
                            if (tag.get("is_build").equals("build")) {
                                List<Map<String, Object>> buildlist = (List<Map<String, Object>>) obj.get("build");
                                for (int i = 0; i < buildlist.size(); i++) {
                                    if (buildlist.get(i).get("cid").equals(tag.get("cid"))) {
                                        buildlist.get(i).put("is_praise", "1");
                                        break;
                                    }
                                }
                                obj.put("build",buildlist);
                            } else {
                                obj.put("is_praise", "1");
                                obj.put("comment_count",String.valueOf(Integer.parseInt(obj.get("comment_count").toString())+1));
                            }
                            ToolToast.buildToast(context, "点赞成功", 1000).show();
                        }
                        // The same map goes back at the same index, and notifyDataSetChanged makes
                        // getView redraw the row with the new flag and count.
                        comments.remove(position);
                        comments.add(position, obj);
                        StyleComment.this.notifyDataSetChanged();
                    }
                }.PraiseOperation(params,this);
                Log.e("点赞", "点赞");
                break;
            // This works like praise but uses is_favorites, and it never touches comment_count.
            case R.id.tv_pop_dislike:
                if (tag.get("is_favorites").equals("1"))
                    params.put("operation","cancel");
                else params.put("operation","add");
                params.put("target",tag.get("cid"));
                params.put("type",String.valueOf(1));
                Log.e("params",params.toString());

                new ApiWCK(context) {
                    @Override
                    public void FavOperationResponse() {
                        int position = Integer.parseInt(tag.get("position"));
                        Map<String, Object> obj = comments.get(position);
                        if (tag.get("is_favorites").equals("1")) {
                            if (tag.get("is_build").equals("build")) {
                                List<Map<String, Object>> buildlist = (List<Map<String, Object>>) obj.get("build");
                                for (int i = 0; i < buildlist.size(); i++) {
                                    if (buildlist.get(i).get("cid").equals(tag.get("cid"))) {
                                        buildlist.get(i).put("is_favorites", "0");
                                        break;
                                    }
                                }
                                obj.put("build",buildlist);
                            } else {
                                obj.put("is_favorites", "0");
                            }
                            ToolToast.buildToast(context, "取消收藏成功", 1000).show();
                        } else {
                            if (tag.get("is_build").equals("build")) {
                                List<Map<String, Object>> buildlist = (List<Map<String, Object>>) obj.get("build");
                                for (int i = 0; i < buildlist.size(); i++) {
                                    if (buildlist.get(i).get("cid").equals(tag.get("cid"))) {
                                        buildlist.get(i).put("is_favorites", "1");
                                        break;
                                    }
                                }
                                obj.put("build",buildlist);
                            } else {
                                obj.put("is_favorites", "1");
                            }
                            ToolToast.buildToast(context, "收藏成功", 1000).show();
                        }
                        comments.remove(position);
                        comments.add(position, obj);
                        StyleComment.this.notifyDataSetChanged();
                    }
                }.FavOperation(params,this);
                Log.e("收藏", "收藏");
                break;
            case R.id.tv_pop_copy:
                // Copies the tapped comment's text, taken from the tag's content entry.
                Util.copy(tag.get("content"), context);
                Log.e("复制", "复制");
                break;
            case R.id.tv_pop_report:
                Log.e("举报", "举报");
                // The report dialog gets type "1", the comment's cid and this adapter as its
                // BackListener.
                ReportAlertDialog.Builder builder = new ReportAlertDialog.Builder(context,String.valueOf(1),tag.get("cid"),this);
                builder.create().show();
                break;
        }
    }

    /**
     * Forwards to the listener from the constructor, which must therefore be non-null.
     */
    @Override
    public void onBack() {
        listener.onBack();
    }

    /**
     * Forwards to the same listener as onBack.
     */
    @Override
    public void Back() {
        listener.onBack();
    }


    /**
     * Reads the tapped view's screen position and tag, relabels the praise item and the
     * tv_pop_dislike item to their cancel wording when the flag is "1", and then shows the popup
     * at that spot.
     */
    public class popAction implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int location[] = new int[2];
            v.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            final Map<String, String> tag = (Map<String, String>) v.getTag();
            if (tag.get("is_praise").equals("1"))
                tv_pop_favor.setText("取消赞");
            else tv_pop_favor.setText("点赞");
            if (tag.get("is_favorites").equals("1"))
                tv_pop_dislike.setText("取消收藏");
            else tv_pop_dislike.setText("收藏");
            showPop(v, x, y);
        }
    }

    /**
     * Caches a row's child views. It is stored as the row view's plain tag.
     */
    private class ViewHolder {
        public RoundImageView comment_img;
        public TextView comment_name;
        public TextView comment_time;
        public TextView comment_count;
        public LinearLayout layout;
        public TextView lastcomment;
    }


    /**
     * Called whenever onBack or Back runs on the adapter.
     */
    public interface BackListener {
        public void onBack();
    }

}
