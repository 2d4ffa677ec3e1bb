/*
 * Bottom toolbar for a detail screen, driven by a string map given at construction with the keys
 * id, uid, activity, collec_state and commentNum. onCreateView inflates the layout, and initView
 * wires the change, report, favourite and comment buttons, choosing icons by night mode and state.
 * Clicks go to onClick, which opens the comment screen for a result, shows the report dialog or
 * toggles the favourite through ApiWCK, then passes a ToolAction to any registered listener. The
 * comment bubble is updated through updateCommentNub, which posts to a Handler so the TextView
 * changes on that Handler's thread.
 */
package com.gallalio.zuoke.wencheka.widget.emoji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.CommentActivity;
import com.gallalio.zuoke.wencheka.ui.ReportAlertDialog;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ToolbarFragment extends BaseFragment implements
        ApiWCK.NotLogin, ReportAlertDialog.Builder.BackListener {

	/**
	 * Host activity, used for preferences, night-mode checks, starting the comment screen and the
	 * API call.
	 */
	private Activity context;
	
	/**
	 * Article data; initView calls equals on the activity and collec_state values, so both must be
	 * present, and id must be numeric text for the comment button.
	 */
	private Map<String,String> map;
	
	private View collection;

	private ImageView collection_img;
	
	private TextView collection_text;
	
	private View comment;
	
	/**
	 * Looked up only when the initial count is missing or "0", and null otherwise; case 2 of the
	 * handler uses this to tell whether the bubble was hidden.
	 */
	private View comment_num_bg;
	
	private TextView commentNum;
	
	private View report;
	
	/**
	 * Request code for the comment screen, which the host activity can match in onActivityResult.
	 */
	public static int commentResult = 6006;
	
	 @SuppressLint("ValidFragment")
	 public ToolbarFragment(Activity context,Map<String,String> map) {
        this.context = context;
        this.map = map;
     }
	
	 /**
     * 获得上下文
     */
    public Activity getContext() {
        return context;
    }
    
	public void finsh(){
		
	}

	/**
	 * Back and onBack have empty bodies; they only satisfy the implemented callback interfaces.
	 */
	@Override
	public void Back() {}

	@Override
	public void onBack() {
		
	}

	/**
	 * Identifies the pressed button for OnActionClickListener, after onClick has done its own
	 * handling.
	 */
	public enum ToolAction {
		ACTION_CHANGE, COLLECTION, COMMENT, REPORT
	}

	public interface OnActionClickListener {

		void onActionClick(ToolAction action);
	}

	private View mRootView;
	private View mIvFavorite;

	private OnActionClickListener mActionListener;
	private TextView mTvCommentCount;

	private int mCommentCount;
	private boolean mFavorite;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the container adds the returned view itself.
		mRootView = inflater.inflate(R.layout.fragment_detail_tool_bar, container, false);
		initView(mRootView);
		return mRootView;
	}
	
	public View getRootView() {
		return mRootView;
	}

	@Override
	@SuppressLint("CutPasteId")
	public void initView(View view) {
		view.findViewById(R.id.btn_change).setOnClickListener(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String sp_uid = sp.getString(BaseDrawerLayout.userId, null);
		// && binds tighter than ||, so report is hidden when the stored user id equals uid, or
		// whenever activity is "2", even if logged out; with no stored id and activity "1" it
		// stays clickable.
		if(sp_uid!=null && sp_uid.equals(map.get("uid"))  || map.get("activity").equals("2")){//举报按钮的显示与隐藏，已登录，文章作者是本人，不显示，未登录，显示点击时提示登录。
			report = view.findViewById(R.id.report);
			report.setClickable(false);
			report.setVisibility(View.GONE);
		}else{
			report = view.findViewById(R.id.report);
			report.setOnClickListener(this);
		}
		collection_img = (ImageView) view.findViewById(R.id.action_view_comment);
		collection_text = (TextView) view.findViewById(R.id.collection_text);
		// "cancel" means already favourited, so it shows the filled star and the cancel text; any
		// other value shows the outline star and keeps the layout's text.
		if(map.get("collec_state").equals("cancel")){//收藏与取消收藏样式的区别
			Log.e("collec_state", map.get("collec_state"));
			if(Util.isNightModel(context)){
				collection_img.setImageResource(R.drawable.ic_star_inline_grey600_48dp_night);
			}else{
				collection_img.setImageResource(R.drawable.ic_star_inline_grey600_48dp);
			}
			collection_text.setText("取消收藏");
		}else{
			if (Util.isNightModel(context)) {
				collection_img.setImageResource(R.drawable.ic_star_outline_grey600_48dp_night);
			} else {
				collection_img.setImageResource(R.drawable.ic_star_outline_grey600_48dp);
			}
		}
		collection = view.findViewById(R.id.collection);
		// The tag holds the next operation to send ("add" or "cancel"); AddOrCancelCollection
		// reads it and the success callback flips it.
		collection.setTag(map.get("collec_state"));
		collection.setOnClickListener(this);
		commentNum = (TextView) view.findViewById(R.id.comment_num);
		// For example "12" is shown in the bubble, while null or "0" hides the bubble.
		if (map.get("commentNum") != null && !map.get("commentNum").equals("0")) {//评论数为空或为0时隐藏气泡显示。
			commentNum.setText(map.get("commentNum"));
		} else {
			comment_num_bg = view.findViewById(R.id.comment_num_bg);
			comment_num_bg.setVisibility(View.GONE);
		}
		comment = view.findViewById(R.id.comment);
		comment.setOnClickListener(this);
		// Icons are swapped only in night mode; day icons come from the layout.
		if (Util.isNightModel(context)) {
			ImageView btn_change = (ImageView) view.findViewById(R.id.btn_change);
			ImageView action_write_comment = (ImageView) view.findViewById(R.id.action_write_comment);
			ImageView reportcimg = (ImageView) view.findViewById(R.id.reportcimg);
			btn_change.setImageResource(R.drawable.btn_opt_tools_to_text_normal_night);
			action_write_comment.setImageResource(R.drawable.ic_messenger_green600_48dp_night);
			reportcimg.setImageResource(R.drawable.ic_report_problem_green600_48dp_night);
		}
	}

	public void onClick(View v) {
		// Stays null for any id not listed, so no listener call follows.
		ToolAction action = null;
		switch (v.getId()) {
		case R.id.btn_change:
			action = ToolAction.ACTION_CHANGE;
			break;
		case R.id.collection:
			action = ToolAction.COLLECTION;
			// The button stays disabled until the API answers, which blocks a duplicate request;
			// both callbacks enable it again.
			collection.setClickable(false);
			AddOrCancelCollection(v);
			break;
		case R.id.comment:
			action = ToolAction.COMMENT;
			Intent intent = new Intent(context, CommentActivity.class);//向评论传递id，活动类型
			Bundle bundle = new Bundle();
			// parseInt throws NumberFormatException if id is not numeric text.
			bundle.putInt("aid", Integer.parseInt(map.get("id")));//这里传的是id
			bundle.putString("activity", map.get("activity"));
			intent.putExtras(bundle);
			context.startActivityForResult(intent,commentResult);
			// The transition must follow the start call directly to apply to this launch.
			context.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.report:
			action = ToolAction.REPORT;
			ReportAlertDialog.Builder reportAlertDialog = new ReportAlertDialog.Builder(context,map.get("activity"),map.get("id"),this);
			reportAlertDialog.create().show();
			break;
		}
		// The listener is notified only when one is set, after the fragment's own handling.
		if (action != null && mActionListener != null)
			mActionListener.onActionClick(action);
	}

	public void setOnActionClickListener(OnActionClickListener lis) {
		mActionListener = lis;
	}

	public void setCommentCount(int count) {
		mCommentCount = count;
		if (mTvCommentCount != null) {
			mTvCommentCount.setText(String.valueOf(mCommentCount));
			// Counts of zero or below hide the view, e.g. 0 gives GONE, while 3 shows "3".
			mTvCommentCount.setVisibility(mCommentCount > 0 ? View.VISIBLE : View.GONE);
		}
	}

	public void setFavorite(boolean favorite) {
		mFavorite = favorite;
		if (mIvFavorite != null) {
			mIvFavorite.setSelected(favorite);
		}
	}
	
	@Override
	public void initData() {
            
	}
	
	//收藏与取消收藏
	private void AddOrCancelCollection(View v){
		// Sends target id, type and the tag's operation; the anonymous ApiWCK subclass reacts to
		// the reply.
		Map<String,String> params = new HashMap<String,String>();
		collection.setClickable(false);
		params.put("target", map.get("id"));
		params.put("type",map.get("activity"));
		final String operation = v.getTag().toString();
		if(operation!=null){
		params.put("operation", operation);
		new ApiWCK(context){

			@Override
			public void FavOperationResponse() {
				// After "add" the UI shows the filled star, the cancel text and tag "cancel";
				// after any other operation it shows the outline star, "收藏" and tag "add".
				if(operation.equals("add")){
					collection_text.setText("取消收藏");
					collection.setTag("cancel");
					if (Util.isNightModel(context)) {
						collection_img.setImageResource(R.drawable.ic_star_inline_grey600_48dp_night);
					}else{
						collection_img.setImageResource(R.drawable.ic_star_inline_grey600_48dp);
					}
				}else{
					if (Util.isNightModel(context)) {
						collection_img.setImageResource(R.drawable.ic_star_outline_grey600_48dp_night);
					} else {
						collection_img.setImageResource(R.drawable.ic_star_outline_grey600_48dp);
					}
					collection_text.setText("收藏");
					collection.setTag("add");
				}
				collection.setClickable(true);
			}

			@Override
			public void VolleyError() {
				collection.setClickable(true);
			}
			
		}.FavOperation(params,this);
		}
	}
		/**
		 * Created with the looper of the constructing thread; its cases use commentNum, so
		 * initView must run before any message arrives.
		 */
		Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// A plain count goes up by one, e.g. "4" becomes "5"; a display text such as "1.2k" is
				// left as it is, and so is the bubble's visibility.
				if (commentNum.getText().toString().matches("\\d+")) {
					commentNum.setText(String.valueOf(Integer.parseInt(commentNum.getText().toString())+1));
				}
				break;
			case 2:
				// msg.obj is the display text, e.g. "3" or "1.2k". The bubble is re-shown only if it
				// was hidden at init and the new text is not "0".
				if((!"0".equals(msg.obj))&&(comment_num_bg!=null)&&(getContext()!=null)){
					comment_num_bg.findViewById(R.id.comment_num_bg).setVisibility(View.VISIBLE); 
				}
				commentNum.setText((String)msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Posts message 1 rather than touching the view, so the increment runs on the Handler's
	 * thread.
	 */
	public void updateCommentNub(){
		Message message = new Message();
		message.what = 1;
		myHandler.sendMessage(message);
	}
	
	/**
	 * nub is the display text, e.g. "3" or "1.2k".
	 */
	public void updateCommentNub(String nub){
		// Message 2 carries the text, and it may also show a bubble that was hidden at init.
		Message message = new Message();
		message.what = 2;
		message.obj = nub;
		myHandler.sendMessage(message);
	}
};
