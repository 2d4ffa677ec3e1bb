/*
 * Shows the user's favourites as a pull-to-refresh list that is loaded page by page from the
 * favourites API. onCreate binds one shared list to a StyleCollection adapter and registers this
 * activity for refresh/load, scroll and item clicks. onRefresh and onLoad call getData with an
 * offset, and the response callback turns each JSON item into a row map keyed by its type.
 * Clicking a row opens an answer or share screen, chosen by the type name stored in that map.
 * listSize is the running count of received items and serves as the next offset.
 */
package com.gallalio.zuoke.wencheka.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseDrawerLayout;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.style.StyleCollection;
import com.gallalio.zuoke.wencheka.ui.question.QuestionAnswerDetailActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareImgActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareVedioActivity;
import com.gallalio.zuoke.wencheka.widget.MyArrayList;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏
 */
public class CollectionActivity extends BaseDrawerLayout implements
		ListViewLayout.OnRefreshLoadListener, ListViewLayout.OnScrollListener,
		ListViewLayout.OnItemClickListener {
	private ListViewLayout listView;
	private StyleCollection styleCollection;
	private Handler mHandler;
	/**
	 * Shared with the adapter, so every change here must be followed by notifyDataSetChanged to
	 * update the rows.
	 */
	private MyArrayList<Map<String, Object>> list;
	/**
	 * Counts the items received since the last refresh and is sent as the next offset; for
	 * example, two pages of 10 make the next request use offset 20.
	 */
	private int listSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrawerCheckTheme();
		collectionCheck = false;
		setContentView(R.layout.view_toolbar_listview);
		SysApplication.getInstance().addActivity(this);
		ActionbarInit(getString(R.string.ic_star_outline_grey));
		listView = (ListViewLayout) findViewById(R.id.view_list);
		list = new MyArrayList<>();
		// The adapter wraps the same list instance, so clearing or adding to list changes what it
		// shows.
		styleCollection = new StyleCollection(CollectionActivity.this, list);
		listView.setAdapter(styleCollection);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshLoadListener(this);
		listView.setOnScrollListener(this);
	}

	/**
	 * An offset of 0 is a refresh; any other offset appends the next page to the rows already
	 * shown.
	 */
	public void getData(final int offset) {
		Map<String, String> params = new HashMap<>();
		params.put("offset", String.valueOf(offset));
		new ApiWCK(CollectionActivity.this) {
			@Override
			public void FavListResponse(JSONArray response) {
				// The clear happens inside the callback, so the old rows stay visible until the
				// refresh response arrives.
				if (offset == 0) {
					list.clear();
				}
				int length = response.length();
				// The whole response length is counted before parsing, so an item that fails to
				// parse still advances the offset past its server position.
				listSize += length;
				for (int i = 0; i < length; i++) {
					try {
						JSONObject jsonObject = response.getJSONObject(i);
						// These defaults stay in place for missing data: header is "unknown" when
						// there is no avatar, and a type other than 1–3 leaves the name, uid, type
						// and content null while still adding the row.
						String header = "unknown", uid = null, nickName = null, typeName = null, content = null;
						Map<String, Object> map = new HashMap<>();
						switch (jsonObject.getInt("type")) {
						case 1:
							typeName = "评论";
							map.put("cid", jsonObject.getString("cid"));
							JSONObject commentor = jsonObject
									.getJSONObject("commentor");
							uid = commentor.getString("uid");
							nickName = commentor.getString("nick_name");
							content = jsonObject.getString("content");
							if (!commentor.isNull("avatar")) {
								JSONObject avatar = commentor
										.getJSONObject("avatar");
								header = avatar.getString("small");
							}
							break;
						case 2:
							typeName = "分享";
							map.put("zid", jsonObject.getString("zid"));
							JSONObject user = jsonObject.getJSONObject("user");
							uid = user.getString("uid");
							nickName = user.getString("nick_name");
							content = jsonObject.getString("title");
							if (!user.isNull("avatar")) {
								JSONObject avatar = user
										.getJSONObject("avatar");
								header = avatar.getString("small");
							}
							// vid stays null for a share without a video, and onItemClick relies
							// on that null to choose the image screen.
							String vid = null;
							if (!jsonObject.isNull("video"))
								vid = jsonObject.getJSONObject("video")
										.getString("vid");
							map.put("vid", vid);
							break;
						case 3:
							typeName = "回答";
							map.put("aid", jsonObject.getString("aid"));
							JSONObject answerer = jsonObject
									.getJSONObject("user");
							uid = answerer.getString("uid");
							nickName = answerer.getString("nick_name");
							content = jsonObject.getString("content");
							if (!answerer.isNull("avatar")) {
								JSONObject avatar = answerer
										.getJSONObject("avatar");
								header = avatar.getString("small");
							}
							break;
						}
						map.put("cc_header", header);
						map.put("cc_name", nickName);
						map.put("uid", uid);
						map.put("cc_type", typeName);
						map.put("cc_content", content);
						list.add(list, map);
						styleCollection.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Called once after the whole page is added, ending the list's loading state.
				listView.setStop();
			}

			@Override
			public void FavListError() {
				// A refresh that finds nothing (all unfavourited) empties the list.
				if (offset == 0) {
					list.clear();
					styleCollection.notifyDataSetChanged();
				}
				// The error callback is treated as the end of the data, so the list stops offering
				// more pages.
				listView.setEnd();
			}

			@Override
			public void VolleyError() {
				super.VolleyError();
				listView.setError();
			}
		}.FavList(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row map is read from the view tag with an unchecked cast, so each row view must
		// carry its map as its tag.
		@SuppressWarnings("unchecked")
		Map<String, Object> tag = (Map<String, Object>) view.getTag();
		// The type is matched against the Chinese names set in getData, so the two must stay
		// identical. Rows of type "评论", or of an unknown type (no name), do nothing on click.
		if ("回答".equals(tag.get("cc_type"))) {//答案
			Intent intent = new Intent(getApplicationContext(),
					QuestionAnswerDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("aid", String.valueOf(tag.get("aid")));
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		} else if ("分享".equals(tag.get("cc_type"))) {//分享
			// A share row without a zid does nothing when clicked.
			if (tag.get("zid") != null) {
				String zid = tag.get("zid").toString();
				Intent intent = null;
				// A non-null vid opens the video share screen; otherwise the image screen opens.
				// Both receive the id under the extra key "zid".
				if (tag.get("vid") != null) {
					intent = new Intent(this, ShareVedioActivity.class);
					intent.putExtra("zid", zid);
				} else {
					intent = new Intent(this, ShareImgActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("zid", zid);
					intent.putExtras(bundle);
				}
				if (intent != null) {
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter's scroll flag is set during touch scrolling and flinging, then cleared on
		// idle, and the rows are redrawn at that point.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			styleCollection.setScrollState(false);
			styleCollection.notifyDataSetChanged();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			styleCollection.setScrollState(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			styleCollection.setScrollState(true);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onRefresh() {
		// The counter is reset before offset 0 is requested, so later loads count from the fresh
		// first page.
		listSize = 0;
		getData(0);
	}

	@Override
	public void onLoad() {
		// If listSize is still 20 but the list has been emptied, the load restarts at offset 0
		// instead of 20.
		if (list.size() <= 0)//没有数据进行重置０
			listSize = 0;
		getData(listSize);
	}
}
