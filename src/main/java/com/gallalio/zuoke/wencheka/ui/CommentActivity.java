/*
 * Lists the comments on one target and attaches an emoji input fragment for posting new ones. The
 * starting intent must supply "aid" (int) and "activity" (string) extras; these go to both the
 * fragment and each list request. getData either clears the list for a refresh or pages on from
 * the cid of the last row. aComment builds each row map, both for loaded pages and for a
 * just-posted comment, which onClickSendButton puts at the top. The list is shared with the
 * StyleComment adapter, which is notified after each change.
 */
package com.gallalio.zuoke.wencheka.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.style.StyleComment;
import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.widget.MyArrayList;
import com.gallalio.zuoke.wencheka.widget.ToolToast;
import com.gallalio.zuoke.wencheka.widget.emoji.KJEmojiFragment;
import com.gallalio.zuoke.wencheka.widget.emoji.OnSendClickListener;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class CommentActivity extends BaseToolbar implements
		StyleComment.BackListener, ApiWCK.NotLogin, OnSendClickListener,
		ListViewLayout.OnRefreshLoadListener, ListViewLayout.OnScrollListener,
		ListViewLayout.OnItemClickListener{
	public KJEmojiFragment emojiFragment;
	private StyleComment commentAdapter;
	private MyArrayList<Map<String, Object>> list = null;
	private ListViewLayout listView;
	private Handler mHandler;
	/**
	 * Holds the target id as a string. A missing "aid" extra becomes "0", because Bundle.getInt
	 * defaults to 0.
	 */
	private String aid = null;
	/**
	 * Must be set from the intent, because getData calls equals on it without a null check.
	 */
	private String activity;
	private int[] color = { Color.YELLOW, Color.YELLOW, Color.YELLOW };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolbarCheckTheme();
		setContentView(R.layout.help_comment_detail);
		SysApplication.getInstance().addActivity(this);
		ActionBarInit(R.id.help_comment_detail_toolbar,
				this.getString(R.string.ic_help_comment_detail_grey));
		init();
	}

	public void init() {
		InitEmojiFragment();
		listView = (ListViewLayout) findViewById(R.id.main_listView);
		list = new MyArrayList<>();
		commentAdapter = new StyleComment(this, list, emojiFragment, color,
				this);
		listView.setAdapter(commentAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshLoadListener(this);
		listView.setOnScrollListener(this);
	}

	public void InitEmojiFragment() {
		Map<String, String> map = new HashMap<>();
		Bundle bundle = getIntent().getExtras();
		aid = String.valueOf(bundle.getInt("aid"));
		activity = bundle.getString("activity");
		map.put("id", aid);
		map.put("activity", activity);
		map.put("comment", "comment");
		// The fragment is given the target id, the activity code and the fixed marker "comment"
		// under the keys id, activity and comment.
		emojiFragment = new KJEmojiFragment(this, map);
		emojiInit();
	}
	
	public void emojiInit() {
		// The emoji keyboard is attached only when the fragment already has a context; otherwise
		// no input panel is shown.
		if(emojiFragment!=null&&emojiFragment.getContext()!=null)
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.footer_menu_slide_in,
						R.anim.footer_menu_slide_out)
				.replace(R.id.emoji_keyboard, emojiFragment).commit();
	}

	public void getData(boolean refresh) {
		Map<String, String> params = new HashMap<>();
		params.put("target", aid);
		// An activity code of "3" sends type 1 and "2" sends type 2; any other code sends no type
		// parameter.
		if (activity.equals("3"))
			params.put("type", String.valueOf(1));
		else if (activity.equals("2"))
			params.put("type", String.valueOf(2));
		if (refresh) {
			list.clear();
			commentAdapter.notifyDataSetChanged();
		} else {
			// Paging uses the cid of the last loaded row as begin_id. With an empty list no
			// begin_id is sent, so the request matches a first page.
			int size = list.size();
			if (size > 0)
				params.put("begin_id", list.get(size - 1).get("cid").toString());
		}
		new ApiWCK(CommentActivity.this) {
			@Override
			public void CommentListResponse(JSONObject response) {
				JSONArray totalList = null;
				int length = 0;
				try {
					// A missing or malformed total_list is logged and leaves length at 0, which
					// marks the list as ended.
					totalList = response.getJSONArray("total_list");
					length = totalList.length();
				} catch (JSONException e) {
					Log.e("commentList", e.toString());
				}
				if (length <= 0) {// 判断是否还有评论
					listView.setEnd();
				} else {
					for (int i = 0; i < length; i++) {
						// Each comment is parsed on its own, so one bad item is logged and skipped
						// while the rest of the page is still added.
						try {
							JSONObject comment = totalList.getJSONObject(i);
							Map<String, Object> map = aComment(comment);
							list.add(list, map);
							commentAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							Log.e("commentList", e.toString());
						}
					}
					listView.setStop();
				}
			}

			@Override
			public void VolleyError() {
				super.VolleyError();
				listView.setError();
			}
		}.CommentList(params, this);
	}

	/**
	 * Throws JSONException when any required field is absent: commentor, nick_name, uid, cid,
	 * time, praise, is_praised, is_faved or content. Only avatar and context are optional.
	 */
	private Map<String, Object> aComment(JSONObject comment)
			throws JSONException {
		JSONObject commentor = comment.getJSONObject("commentor");
		DisplayUtil.sp2px(getApplicationContext(), 20.0F);
		List<Map<String, Object>> replies = new ArrayList<>();
		if (!comment.isNull("context")) {
			JSONArray array = comment.getJSONArray("context");
			// The context array is walked backwards, so replies holds them in reverse server
			// order.
			for (int j = array.length() - 1; j >= 0; j--) {
				JSONObject jsonObject = array.getJSONObject(j);
				JSONObject contextCommentor = jsonObject
						.getJSONObject("commentor");
				// Each reply carries the name, content, cid, uid and praise/favourite flags under
				// the keys the adapter reads.
				Map<String, Object> reply = new HashMap<>();
				reply.put("name", contextCommentor.getString("nick_name"));
				reply.put("content", jsonObject.getString("content"));
				reply.put("cid", jsonObject.getString("cid"));
				reply.put("uid", contextCommentor.getString("uid"));
				reply.put("is_praise", jsonObject.getString("is_praised"));
				reply.put("is_favorites", jsonObject.getString("is_faved"));
				replies.add(reply);
			}
		}
		// Falls back to "unknown" when the commentor has no avatar, the same default the
		// favourites list uses.
		String url = "unknown";
		if (!commentor.isNull("avatar")) {
			JSONObject avatar = commentor.getJSONObject("avatar");
			url = avatar.getString("small");
		}
		Map<String, Object> map = new HashMap<>();
		map.put("comment_img", url);
		map.put("comment_name", commentor.getString("nick_name"));
		map.put("cid", comment.getString("cid"));
		map.put("uid", commentor.getString("uid"));
		// The server timestamp is converted for display with the pattern yyyy-MM-dd HH:mm:ss.
		map.put("comment_time",
				Util.serverToClientTime(comment.getString("time"),
						"yyyy-MM-dd HH:mm:ss"));
		map.put("comment_count", carClass.valueSwitch(comment.getInt("praise")));
		// The parsed replies are stored under "build"; the list is empty when the comment has no
		// context.
		map.put("build", replies);
		map.put("is_praise", comment.getString("is_praised"));
		map.put("is_favorites", comment.getString("is_faved"));
		map.put("lastComment", comment.getString("content"));
		return map;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			commentAdapter.setScrollState(false);
			commentAdapter.notifyDataSetChanged();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			commentAdapter.setScrollState(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			commentAdapter.setScrollState(true);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onRefresh() {
		getData(true);
	}

	@Override
	public void onLoad() {
		getData(false);
	}

	@Override
	public void onBack() {
		onBackPressed();
	}

	@Override
	public void Back() {
		onBackPressed();
	}

	@Override
	public void onClickSendButton(JSONObject response) {
		// A successful post returns the new comment under "detail". It is inserted at index 0, so
		// it shows first, and the return skips the failure toast.
		if (response != null) {
			try {
				Map<String, Object> map = aComment(response
						.getJSONObject("detail"));
				list.add(0, map);
				commentAdapter.notifyDataSetChanged();
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when the response is null or its detail cannot be parsed.
		ToolToast.buildToast(this, "评论失败!", 1000).show();
	}

	@Override
	public void onClickFlagButton() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
