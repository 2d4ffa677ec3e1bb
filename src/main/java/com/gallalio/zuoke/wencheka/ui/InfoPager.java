/*
 * Shows one category of messages as a paged list that can be refreshed and extended, and opens a
 * detail screen when a message is tapped. onCreateView binds a shared list to a StyleInfo adapter
 * and registers this fragment as the list's refresh/load, scroll and item-click listener.
 * onRefresh and onLoad both go through getData, which asks ApiWCK for messages of the current type
 * from an offset and turns each JSON message into a map of display keys appended to that list. The
 * fields list, listSize and type are shared by loading and clicking; listSize is what lets each
 * load continue where the previous one ended.
 */
package com.gallalio.zuoke.wencheka.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.api.WCKCustom;
import com.gallalio.zuoke.wencheka.style.StyleInfo;
import com.gallalio.zuoke.wencheka.tools.request.DataRequest;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.person.Hisperson;
import com.gallalio.zuoke.wencheka.ui.question.QuestionAnswerDetailActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionDetailActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareImgActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareVedioActivity;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because the class also has a constructor that takes an argument;
 * onCreate restores the category from the arguments bundle.
 */
@SuppressLint("ValidFragment")
public class InfoPager extends Fragment implements ListViewLayout.OnRefreshLoadListener,
		ListViewLayout.OnScrollListener, ListViewLayout.OnItemClickListener {

	/**
	 * Bundle key read into mPage in onCreate; getInt yields 0 when the key is absent.
	 */
	public static final String ARG_PAGE = "ARG_PAGE_OTHER";

	private int mPage;

	private ListViewLayout listView;
	/**
	 * Rows shown by the adapter, one map per message with keys such as info_name, info_comment,
	 * info_script and is_read; it is replaced in onCreateView and cleared when a response for
	 * offset 0 arrives.
	 */
	private List<Map<String, Object>> list;
	private StyleInfo styleInfo;
	private Handler mHandler;

	/**
	 * Number of messages the server has returned since the last refresh, used as the offset for
	 * the next load; after pages of 20 and 20, onLoad requests offset 40.
	 */
	private int listSize = 0;

	/**
	 * Message category sent to the server, also used to choose each row's text and what a tap
	 * opens; cases 1 to 4 are handled.
	 */
	private int type;

	public InfoPager() {

	}

	private InfoPager(int cate) {
		this.type = cate;
	}

	/**
	 * Puts the category both in the new fragment's field and in its arguments under "type", so
	 * onCreate gets the same value either way.
	 */
	public InfoPager newInstance(int cate) {
		Bundle args = new Bundle();
		args.putInt("type", cate);
		InfoPager fragment = new InfoPager(cate);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires that arguments were set, as newInstance does. type is read back from them, so
		// a pager rebuilt through the no-argument constructor keeps its category.
		mPage = getArguments().getInt(ARG_PAGE);
		type = getArguments().getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.view_listview, container, false);
		listView = (ListViewLayout) view.findViewById(R.id.view_list);
		list = new ArrayList<Map<String, Object>>();
		// The adapter is given the same list instance, so later additions show up after
		// notifyDataSetChanged.
		styleInfo = new StyleInfo(getActivity(), list);
		listView.setAdapter(styleInfo);
		listView.setOnRefreshLoadListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Offset 0 means a refresh: the response replaces the list instead of appending to it. Results
	 * come back through the overridden ApiWCK callbacks, not as a return value.
	 */
	@SuppressWarnings("unused")
	public void getData(final int offset) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("offset", String.valueOf(offset));
		new ApiWCK(getActivity()) {
			public void GetMessageResponse(JSONArray array) {
				// The screen was left while the page was loading.
				if (getActivity() == null) {
					return;
				}
				if (offset == 0) {
					list.clear();
				}
				// listSize grows by the full array length before parsing, so an entry that throws
				// JSONException still advances the offset: 20 received with one bad entry adds 19
				// rows but moves the offset by 20.
				final int length = array.length();
				listSize += length;
				for (int i = 0; i < length; i++) {
					try {
						final JSONObject sub = array.getJSONObject(i);
						final String time = sub.getString("time");
						final int detailType = sub.getInt("detail_type");
						// Defaults kept for category 2, where no sender object is read.
						String uid = "0";
						String headerUrl = "unknown";
						String senderName = "问车咖";
						// A missing "sender" object throws JSONException, which drops only this
						// entry.
						if (type != 2) {
							final JSONObject sender = sub
									.getJSONObject("sender");
							uid = sender.getString("uid");
							senderName = sender
									.getString("nick_name");
							// A null avatar leaves the header URL at "unknown".
							if (!sender.isNull("avatar")) {
								headerUrl = sender.getJSONObject("avatar")
										.getString("small");
							}
						}

						Map<String, Object> properties = new HashMap<String, Object>();
						properties.put("id",
								sub.getString("id"));
						properties.put("uid", uid);
						properties.put("is_read",
								sub.getString("is_read"));
						// detail_type is stored twice: here as a string under "type", compared
						// with "8" in onItemClick, and below as an Integer under "detail_type",
						// which onItemClick casts.
						properties.put("type",
								sub.getString("detail_type"));
						properties.put("info_header", headerUrl);
						properties.put("info_name", senderName);
						properties.put("info_time", Util
								.serverShow(time));
						properties.put("attach_id",
								sub.getString("attach_id"));
						properties.put("detail_type", detailType);
						// Builds the row's two text lines from the category and detail type; the
						// literal "GONE" is stored where a line has no text. Titles are wrapped in
						// <em> and styled by Util.emSpannable with a colour read from the theme.
						switch (type) {
						case 1:
							if (detailType == 9) {
								properties.put("info_comment", "关注了你。");
							} else {
								properties.put(
										"info_comment",
										Util.emSpannable(
												"关注了你的提问 <em>\""
														+ sub.getString("title")
														+ "\"</em> 。",
												Util.getAttrValue(getActivity(),
														R.attr.infoColor)));
							}
							properties.put("info_script", "GONE");
							break;

						case 2:
							properties.put(
									"info_comment",
									Util.emSpannable(
											sub.getString("message"),
											Util.getAttrValue(getActivity(),
													R.attr.colorPrimary)));
							properties.put("info_script", "GONE");
							break;

						case 3:
							// For detail types 1, 2, 3 and 6 the message becomes info_comment and
							// a quoted title line becomes info_script; 4, 5 and 7 produce a single
							// line, and 5 quotes the message instead of the title.
							switch (detailType) {
							case 1:
								properties.put("info_comment",
										sub.getString("message"));
								properties.put(
										"info_script",
										Util.emSpannable(
												"评论了你的评论 <em>\""
														+ sub.getString("title")
														+ "\"</em>。",
												Util.getAttrValue(getActivity(),
														R.attr.infoColor)));
								break;

							case 2:
								properties.put("info_comment",
										sub.getString("message"));
								properties.put(
										"info_script",
										Util.emSpannable(
												"评论了你对 <em>\""
														+ sub.getString("title")
														+ "\"</em> 问题的回答。",
												Util.getAttrValue(getActivity(),
														R.attr.infoColor)));
								break;

							case 3:
								properties.put("info_comment",
										sub.getString("message"));
								properties.put(
										"info_script",
										Util.emSpannable(
												"回答了你的问题 <em>\""
														+ sub.getString("title")
														+ "\"</em>。",
												Util.getAttrValue(getActivity(),
														R.attr.infoColor)));
								break;

							case 4:
								properties.put(
										"info_comment",
										Util.emSpannable(
												"赞了你对 <em>\""
														+ sub.getString("title")
														+ "\"</em>的回答。",
												Util.getAttrValue(getActivity(),
														R.attr.infoColor)));
								properties.put("info_script", "GONE");
								break;

							case 5:
								properties.put(
										"info_comment",
										Util.emSpannable(
												"赞了你的评论 <em>\""
														+ sub.getString("message")
														+ "\"</em>。",
												Util.getAttrValue(getActivity(),
														R.attr.infoColor)));
								properties.put("info_script", "GONE");
								break;

							case 6:
								properties.put("info_comment",
										sub.getString("message"));
								properties.put(
										"info_script",
										Util.emSpannable(
												"评论了你的分享 <em>\""
														+ sub.getString("title")
														+ "\"</em>。",
												Util.getAttrValue(getActivity(),
														R.attr.infoColor)));
								break;

							case 7:
								properties.put(
										"info_comment",
										Util.emSpannable(
												"赞了你的分享 <em>\""
														+ sub.getString("title")
														+ "\"</em>。",
												Util.getAttrValue(getActivity(),
														R.attr.infoColor)));
								properties.put("info_script", "GONE");
								break;

							default:
								properties.put("info_comment", "GONE");
								properties.put("info_script", "GONE");
								break;
							}
							break;

						case 4:
							properties.put("info_script", "GONE");
							properties.put(
									"info_comment",
									Util.emSpannable(
											"邀请你回答问题 <em>\""
													+ sub.getString("title")
													+ "\"</em>。",
											Util.getAttrValue(getActivity(),
													R.attr.infoColor)));
							break;

						default:
							properties.put("info_script", "GONE");
							properties.put("info_comment", "GONE");
							break;
						}
						list.add(properties);
						// The adapter is notified after each added row, not once per page.
						styleInfo.notifyDataSetChanged();
					} catch (JSONException e) {
						Log.e("消息数据解析错误", e.toString());
					}
				}
				// Ends the list's refresh or load state after every entry has been handled.
				listView.setStop();
			}

			public void GetMessageError() {
				// A refresh that finds nothing empties the list.
				if (offset == 0) {
					list.clear();
					styleInfo.notifyDataSetChanged();
				}
				// Called for any error response, including a refresh; a refresh also clears the
				// rows first.
				listView.setEnd();
			};

			public void VolleyError() {
				super.VolleyError();
				listView.setError();
			};
		}.GetMessage(params);
	}

	/**
	 * The row data is taken from the tapped view's tag, and rows without one are ignored. The read
	 * flag is set on the adapter's item at that position so the redraw shows it as read.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		final Map<String, Object> sub = (Map<String, Object>) view.getTag();
		if (sub != null) {
			((Map<String, Object>) parent.getAdapter().getItem(position)).put(
					"is_read", "1");
			styleInfo.notifyDataSetChanged();
			Intent intent;
			Bundle extras;
			switch (type) {
			case 1:
				// A type-1 message with detail type 8 opens the question by attach_id; any other
				// opens the sender's profile by uid.
				if (sub.get("type").toString().equals("8")) {
					intent = new Intent(getActivity(),
							QuestionDetailActivity.class);
					intent.putExtra("qid", sub.get("attach_id").toString());
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				} else {
					intent = new Intent(getActivity(), Hisperson.class);
					extras = new Bundle();
					extras.putString("uid", sub.get("uid").toString());
					intent.putExtras(extras);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				}
				break;

			case 3:
				// The cast works because getData stored detail_type as an Integer. Types 2 to 4
				// open the answer, 6 and 7 load the shared post first, and the rest only mark the
				// row read.
				switch ((Integer) sub.get("detail_type")) {
				case 2:
				case 3:
				case 4:
					intent = new Intent(getActivity(),
							QuestionAnswerDetailActivity.class);
					extras = new Bundle();
					extras.putString("aid", sub.get("attach_id").toString());
					intent.putExtras(extras);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
					break;

				case 6:
				case 7:
					Map<String, String> params = new HashMap<String, String>();
					params.put("zid", sub.get("attach_id").toString());
					String urlString = new WCKCustom()
							.linkPostUrl(WCKCustom.articlesDetail);
					new DataRequest(DataRequest.Mthod.JsonPost, urlString, "question", params) {

						@Override
						protected void JsonData(JSONObject response) {
							// The screen was left while the detail was loading.
							if (getActivity() == null) {
								return;
							}
							try {
								// Only resp_code 0 leads anywhere; other codes and request errors
								// leave the user on this list.
								switch (response.getInt("resp_code")) {
								case 0:
									JSONObject jsonObject = response
											.getJSONObject("detail");
									// A post with no video opens the image screen, otherwise the
									// video screen; both get attach_id as zid.
									if (jsonObject.isNull("video")) {
										Intent intent = new Intent(
												getActivity(),
												ShareImgActivity.class);
										Bundle extras = new Bundle();
										extras.putString("zid",
												sub.get("attach_id").toString());
										intent.putExtras(extras);
										startActivity(intent);
										getActivity()
												.overridePendingTransition(
														R.anim.push_right_in,
														R.anim.push_left_out);
									} else {
										Intent intent = new Intent(
												getActivity(),
												ShareVedioActivity.class);
										intent.putExtra(
												"zid",
												sub.get("attach_id").toString());
										startActivity(intent);
										getActivity()
												.overridePendingTransition(
														R.anim.push_right_in,
														R.anim.push_left_out);
									}
									break;
								}
							} catch (JSONException e) {
								Log.e("articlesDetail", e.toString());
							}
						}

						@Override
						protected void Error(VolleyError error) {
						}
					};
				}
				break;

			case 4:
				intent = new Intent(getActivity(), QuestionDetailActivity.class);
				intent.putExtra("qid", sub.get("attach_id").toString());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Tells the adapter whether the list is moving; on idle the list is redrawn with the flag
		// cleared, while scrolling and flinging only set the flag.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			styleInfo.setScrollState(false);
			styleInfo.notifyDataSetChanged();
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			styleInfo.setScrollState(true);
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			styleInfo.setScrollState(true);
			break;

		default:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onRefresh() {
		// Reset before fetching so that a later onLoad counts from the refreshed first page.
		listSize = 0;
		getData(0);
	}

	@Override
	public void onLoad() {
		getData(listSize);
	}

}
