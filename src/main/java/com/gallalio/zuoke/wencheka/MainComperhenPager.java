/*
 * Shows a pull-to-refresh, load-more list of share and question posts from every category, fetched
 * through ApiWCK's composite call. onRefresh and onLoad call getData with an offset, and
 * compositeResponse maps each JSON entry into a string-keyed map. Each map is appended to the list
 * the StyleComperhen adapter reads, and the adapter is then notified. listSize keeps the running
 * count of entries received and serves as the next offset. A row click reads the map back from the
 * view tag and opens the matching detail screen.
 */
package com.gallalio.zuoke.wencheka;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.style.StyleComperhen;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.ui.question.QuestionDetailActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareImgActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareVedioActivity;
import com.gallalio.zuoke.wencheka.widget.MyArrayList;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainComperhenPager extends Fragment implements
		ListViewLayout.OnRefreshLoadListener, ListViewLayout.OnScrollListener,
		ListViewLayout.OnItemClickListener {

	public static final String ARG_PAGE = "ARG_PAGE_OTHER";
	private int mPage;
	private ListViewLayout listView;
	private MyArrayList<Map<String, Object>> list;
	/**
	 * Count of entries received since the last reset, sent as the offset of the next page.
	 */
	private int listSize = 0;
	private StyleComperhen styleComperhen;

	/**
	 * The bundle is empty, so onCreate reads 0 for ARG_PAGE.
	 */
	public MainComperhenPager newInstance(){

		Bundle args = new Bundle();
		MainComperhenPager fragment = new MainComperhenPager();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage = getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_listview, container, false);
		listView = (ListViewLayout) view.findViewById(R.id.view_list);

		// The list is shared with the adapter, so appended rows appear after notifyDataSetChanged.
		list = new MyArrayList<Map<String, Object>>();

		styleComperhen = new StyleComperhen(getActivity(), list);

		listView.setAdapter(styleComperhen);
		listView.setOnRefreshLoadListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		return view;
	}
	
	/**
	 * 获取综合页数据
	 */
	public void getData(final int offset){
		// Only the offset is sent. For example, after a page of 20 entries the next onLoad asks
		// for offset 20.
		Map<String, String> params = new HashMap<String, String>();
		params.put("offset", String.valueOf(offset));
		new ApiWCK(getActivity()){
			@Override
			public void compositeResponse(JSONArray response){
				// Only a full reload at offset 0 clears the rows already shown.
				if(offset == 0){
					list.clear();	
					styleComperhen.notifyDataSetChanged();
				}
				
				int length = response.length();
				// Counts every entry in the response, even entries later dropped by a
				// JSONException, so paging follows the server's position.
				listSize += length;
				
				for (int i = 0; i < length; i++) {
					try {						
						JSONObject jsonObject = response.getJSONObject(i);
						String type = jsonObject.getString("type");
						String category = carClass.getCategorytoString(jsonObject.getInt("category"));
						JSONObject brand = null, model = null;
						if(!jsonObject.isNull("brand")){
							brand = jsonObject.getJSONObject("brand");
						}
						if(!jsonObject.isNull("model")){
							model = jsonObject.getJSONObject("model");
						}
						String brandName = null; 
						// A missing or JSON null brand falls back to a fixed label.
						if(brand == null || brand.toString().equals("null")){
							brandName = "综合车型";
						}else{
							brandName = brand.getString("brand_name");
						}
						// header stays "GONE" for questions and for unknown types.
						String header = "GONE", data = null, collectNumber = null, commentNumber = null, praiseState = null, from = null;
						Map<String, Object> map = new HashMap<String, Object>();
						// Brand and model ids are stored only when present, so the maps may lack
						// these keys.
						if(brand != null &&  !brand.toString().equals("null")){
							map.put("brandId", brand.getString("brand_id"));
						}
						if(model != null&& !model.toString().equals("null")){
							map.put("modelId", model.getString("model_id"));
						}
						
						/*
						*    type : 1=分享，2=提问
						*/
						if(type.equals("1")){
							data = jsonObject.getString("content");
							// Content made only of whitespace is stored as an empty string.
							if(data.replaceAll("\\s", "").length() <= 0){
								data = "";
							}
							collectNumber = carClass.valueSwitch(jsonObject.getInt("favorites"), "favorites");
							commentNumber = carClass.valueSwitch(jsonObject.getInt("comments"), "comments");

							/*
							* 点赞数
							*/
							praiseState = carClass.valueSwitch(jsonObject.getInt("praise"), "praise");

							// Joins the category name and brand name with no separator.
							from = category + brandName;
							JSONObject user = jsonObject.getJSONObject("user");
							if (!user.isNull("avatar")) {
								header = user.getJSONObject("avatar").getString("small");
							}else{
								header = "unknown";
							}
							String vid = null;
							if(!jsonObject.isNull("video")){
								vid = jsonObject.getJSONObject("video").getString("vid");
							}
							// A non-empty vid later routes the click to the video screen instead
							// of the image screen.
							map.put("vid", vid);
							map.put("uid", user.getString("uid"));
							map.put("nick_name", user.getString("nick_name"));
						}else if(type.equals("2")){
							data = jsonObject.getString("description");
							if(data.replaceAll("\\s", "").length() <= 0){
								data = "";
							}
							collectNumber = carClass.valueSwitch(jsonObject.getInt("focus"), "focus");
							commentNumber = carClass.valueSwitch(jsonObject.getInt("answer"), "answer");
							// Status 0 gives the unresolved label, and any other value gives the
							// resolved label.
							if(jsonObject.getInt("status") == 0){
								praiseState = "未解决";
							}else{
								praiseState = "已解决";
							}
							from = category + brandName;
						}else{
							// Any other type leaves every detail field null.
							data = null;
							from = null;
							collectNumber = null;
							commentNumber = null;
							praiseState = null;
						}
						map.put("id", jsonObject.getString("id"));
						map.put("type", type);
						map.put("comprehen_header", header);
						map.put("comprehen_title", jsonObject.getString("title"));
						map.put("comprehen_data", data);
						map.put("comprehen_collecton_number", collectNumber);
						map.put("comprehen_comment_number", commentNumber);
						// Unlike the raw strings used elsewhere, the read count goes through
						// valueSwitch with the "read" key.
						map.put("comprehen_read_number", carClass.valueSwitch(jsonObject.getInt("read"), "read"));
						map.put("comprehen_paise_state", praiseState);
						map.put("comprehen_from", from);
						
						// A JSONException skips only this entry, and the loop continues.
						list.add(list, map);
						styleComperhen.notifyDataSetChanged();
					} catch (JSONException e) {
						Log.e("综合数据解析错误", e.toString());
					}	
				}
				// Runs once per successful response, even when it has no entries.
				listView.setStop();
			}
			
			@Override
			public void compositeError(){
				// On an API error the rows stay, and setEnd is called in place of setStop.
				listView.setEnd();
			}
			
			@Override
			public void VolleyError(){
				// The base handler runs before the list view is told of the failure.
				super.VolleyError();
				listView.setError();
			}
			
		}.composite(params);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Passes the moving or idle state to the adapter. When the list goes idle, the adapter is
		// notified again so rows are rebound with the flag cleared.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			styleComperhen.setScrollState(false);
			styleComperhen.notifyDataSetChanged();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			styleComperhen.setScrollState(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			styleComperhen.setScrollState(true);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) view.getTag();
		Intent intent = null;
		if(map != null){
			String type = map.get("type");
			String allId = map.get("id").toString();
			// Type "2" opens the question screen, type "1" opens a share screen, and any other
			// type starts nothing.
			if(type.equals("2")){
				intent = new Intent(getActivity(), QuestionDetailActivity.class);
				intent.putExtra("qid", allId);
			}else if(type.equals("1")){

				String vid = map.get("vid");

				// A non-empty vid opens the video share; otherwise the image share gets the id
				// through a bundle.
				if(vid != null && vid.length() > 0){
					intent = new Intent(getActivity(), ShareVedioActivity.class);
					intent.putExtra("zid", allId);
				}else {
					intent = new Intent(getActivity(), ShareImgActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("zid", allId);
					intent.putExtras(bundle);
				}

			}
			if(intent != null){
				startActivity(intent);
				// The transition is set right after startActivity so it applies to that launch.
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}

	}

	@Override
	public void onRefresh() {
		// Resetting listSize before requesting offset 0 restarts paging, and the response handler
		// clears the list.
		listSize = 0;
		getData(0);
	}

	@Override
	public void onLoad() {
		// With no rows left the offset restarts at 0, so the load begins from the first page.
		if(list.size() <= 0){
			listSize = 0;
		}
		getData(listSize);
	}

}
