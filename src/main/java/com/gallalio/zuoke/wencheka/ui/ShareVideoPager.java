/*
 * Tab page listing video shares, parallel to the image page but asking ApiWCK for video set to 1
 * and filling a StyleShare adapter. getData turns each article into a map that also carries the
 * video's thumbnail and vid. listSize, the count of articles received, serves as the next offset:
 * onRefresh resets it, onLoad continues from it, and a reply for offset 0 replaces the list while
 * others append. Scroll state is forwarded to the adapter, and tapping a row opens
 * ShareVedioActivity with the row's zid.
 */
package com.gallalio.zuoke.wencheka.ui;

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

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.style.StyleShare;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.ui.share.ShareVedioActivity;
import com.gallalio.zuoke.wencheka.widget.MyArrayList;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareVideoPager extends Fragment implements
        ListViewLayout.OnRefreshLoadListener, ListViewLayout.OnScrollListener,
        ListViewLayout.OnItemClickListener {
    public static final String ARG_PAGE = "ARG_PAGE_OTHER";
    private MyArrayList<Map<String, Object>> list;
    private ListViewLayout listView;
    private StyleShare styleShare;
    private Handler mHandler;
    /**
     * Articles received since the last refresh and the offset of the next request; for example,
     * replies of 10 and then 7 articles leave it at 17.
     */
    private int listSize = 0;
    private int mPage;


    /**
     * Ignores the instance it is called on and returns a new fragment whose empty argument bundle
     * keeps getArguments() in onCreate non-null.
     */
    public ShareVideoPager newInstance() {
        Bundle args = new Bundle();
        ShareVideoPager fragment = new ShareVideoPager();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No value is stored under this key, so getInt yields 0.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.view_listview, container, false);
        listView = (ListViewLayout) view.findViewById(R.id.view_list);
        // A fresh list and adapter per view; getData's callbacks write into this list object.
        list = new MyArrayList<Map<String, Object>>();
        styleShare = new StyleShare(getActivity(), list);
        listView.setAdapter(styleShare);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshLoadListener(this);
        listView.setOnScrollListener(this);
        return view;
    }


    /**
     * The reply is handled by an anonymous ApiWCK subclass, and the final offset decides whether
     * the list is cleared.
     */
    public void getData(final int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("video", String.valueOf(1));
        params.put("offset", String.valueOf(offset));
        new ApiWCK(getActivity()) {
            @SuppressWarnings("deprecation")
            @Override
            public void articlesListResponse(JSONArray response) {
                // Old rows stay visible until a refresh reply arrives and replaces them.
                if (offset == 0) {
                    list.clear();
                }
                int length = response.length();
                // Counts every article in the reply, including ones that fail to parse, so the
                // next offset matches the server's count.
                listSize = listSize + length;
                for (int i = 0; i < length; i++) {
                    // A JSONException drops only the current article.
                    try {
                        JSONObject json = response.getJSONObject(i);
                        JSONObject brand = null;
                        JSONObject model = null;
                        int category = json.getInt("category");
                        if (!json.isNull("brand")) {
                            brand = json.getJSONObject("brand");
                        }
                        if (!json.isNull("model")) {
                            model = json.getJSONObject("model");
                        }
                        // Fixed label kept when the article has no brand object.
                        String brandName = "\u7efc\u5408\u8f66\u578b";
                        if (brand != null) {
                            if (!brand.toString().equals("null")) {
                                brandName = brand.getString("brand_name");
                            }
                        }
                        // Stays "unknown" unless the user has an avatar, in which case it takes
                        // the avatar's small value.
                        String header = "unknown";
                        Map<String, Object> map = new HashMap<String, Object>();
                        // brandId and modelId are added only when present, so readers of the map
                        // must allow them to be absent.
                        if (brand != null) {
                            if (!brand.toString().equals("null")) {
                                map.put("brandId",
                                        brand.getString("brand_id"));
                            }
                        }
                        if (model != null) {
                            if (!model.toString().equals("null")) {
                                map.put("modelId",
                                        model.getString("model_id"));
                            }
                        }
                        String data = json.getString("content");
                        // Counts are kept as text with a fixed suffix appended.
                        String favorites = json.getString("favorites") + "\u6536\u85cf";
                        String comments = json.getString("comments") + "\u8bc4\u8bba";
                        String praise = json.getString("praise") + "\u8d5e";
                        String read = json.getString("read");
                        // The category text already ends in ">"; a fixed suffix follows the brand.
                        String from = carClass.getCategorytoString(category)
                                + brandName + " \u7684\u5206\u4eab";
                        JSONObject user = json.getJSONObject("user");
                        if (!user.isNull("avatar")) {
                            JSONObject avatar = user
                                    .getJSONObject("avatar");
                            header = avatar.getString("small");
                        }
                        // The video object is required: an article without it throws and is
                        // skipped.
                        JSONObject video = json.getJSONObject("video");
                        map.put("uid", user.getString("uid"));// uid
                        map.put("nick_name", user.getString("nick_name"));
                        map.put("zid", json.getString("zid"));
                        map.put("share_header", header);
                        // thumbnail may be missing; the adapter receives the text "null" then
                        map.put("share_img",
                                video.isNull("thumb") ? "null" : video
                                        .getString("thumb"));
                        // vid is read with getString, so an article whose video has no vid is
                        // skipped too.
                        map.put("vid",
                                video.getString("vid"));
                        map.put("share_title", json.getString("title"));
                        map.put("share_data", data);
                        map.put("share_collecton_number", favorites);
                        map.put("share_comment_number", comments);
                        map.put("share_read_number", read + "\u9605\u8bfb");
                        map.put("share_paise_state", praise);
                        map.put("share_from", from);
                        list.add(list, map);
                        // The adapter is notified after each article, so rows appear one at a
                        // time.
                        styleShare.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.e("\u7efc\u5408\u6570\u636e\u89e3\u6790\u9519\u8bef", e.toString());
                    }
                }
                // Called once per reply, even when no article parsed.
                listView.setStop();
            }

            @Override
            public void articlesListError() {
                // A refresh that finds nothing empties the list.
                if (offset == 0) {
                    list.clear();
                    styleShare.notifyDataSetChanged();
                }
                // setEnd runs for any offset; only a refresh also clears the rows.
                listView.setEnd();
            }

            @Override
            public void VolleyError() {
                // On network failure the rows and listSize stay unchanged, so the next onLoad
                // retries the same offset.
                super.VolleyError();
                listView.setError();
            }
        }.ArticlesList(params);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Fling and touch scrolling both mark the adapter as scrolling.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                styleShare.setScrollState(true);
                break;
            // scrolling stopped: refresh so the adapter loads what it skipped while scrolling
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                styleShare.setScrollState(false);
                styleShare.notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                styleShare.setScrollState(true);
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
        // Offset 0 makes the reply replace the whole list.
        listSize = 0;
        getData(listSize);
    }

    @Override
    public void onLoad() {
        // With an empty list, paging starts again at offset 0, so the reply replaces the list
        // instead of appending.
        if (list.size() <= 0) {
            listSize = 0;
        }
        getData(listSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Unlike the image page, zid goes in as a direct extra rather than in a Bundle, and
        // toString needs the tag map to hold a zid.
        Map<String, Object> map = (Map<String, Object>) view.getTag();
        if (map != null) {
            Intent intent = new Intent(getActivity(), ShareVedioActivity.class);
            intent.putExtra("zid", map.get("zid").toString());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }
}
