/*
 * Tab page listing image shares. It requests articles from ApiWCK with video set to 0 and an
 * offset, turns each JSON article into a map of display strings, and feeds the maps to a
 * StyleComperhen adapter on a ListViewLayout. listSize counts the articles received and is the
 * offset of the next request: onRefresh resets it to 0, while onLoad continues from it. A reply
 * for offset 0 replaces the list and any other reply appends to it. Scroll state goes to the
 * adapter, which is refreshed when scrolling stops, and tapping a row opens ShareImgPager's detail
 * screen with the row's zid.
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
import com.gallalio.zuoke.wencheka.style.StyleComperhen;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.ui.share.ShareImgActivity;
import com.gallalio.zuoke.wencheka.widget.MyArrayList;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareImgPager extends Fragment implements
        ListViewLayout.OnRefreshLoadListener,
        ListViewLayout.OnScrollListener,
        ListViewLayout.OnItemClickListener {
    public static final String ARG_PAGE = "ARG_PAGE_OTHER";
    private MyArrayList<Map<String, Object>> list;
    private ListViewLayout listView;
    private StyleComperhen styleComperhen;
    private Handler mHandler;
    /**
     * Articles received since the last refresh, used as the next offset; after two replies of 10
     * articles it is 20, so onLoad asks for offset 20.
     */
    private int listSize = 0;
    private int mPage;


    /**
     * Ignores the instance it is called on and returns a new fragment with an empty argument
     * bundle, which onCreate needs because it reads getArguments().
     */
    public ShareImgPager newInstance() {
        Bundle args = new Bundle();
        ShareImgPager fragment = new ShareImgPager();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance never stores this key, so Bundle.getInt returns its default of 0.
        mPage = getArguments().getInt(ARG_PAGE);
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.view_listview, container, false);
        listView = (ListViewLayout) view.findViewById(R.id.view_list);
        // The list and adapter are rebuilt with each view, and getData writes into this same list
        // object.
        list = new MyArrayList<Map<String, Object>>();
        styleComperhen = new StyleComperhen(getActivity(), list);
        listView.setAdapter(styleComperhen);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshLoadListener(this);
        listView.setOnScrollListener(this);
        return view;
    }


    /**
     * The anonymous ApiWCK subclass receives the reply; offset is final so its callbacks can test
     * it, and only offset 0 clears the list.
     */
    public void getData(final int offset) {
        Map<String, String> params = new HashMap<>();
        params.put("video", String.valueOf(0));
        params.put("offset", String.valueOf(offset));
        new ApiWCK(getActivity()) {
            @SuppressWarnings("deprecation")
            @Override
            public void articlesListResponse(JSONArray response) {
                // Clearing waits for the reply, so a refresh keeps the old rows on screen until
                // new ones replace them.
                if (offset == 0) {
                    list.clear();
                }
                int length = response.length();
                // Grows by the full reply length, counting items that fail to parse below, so the
                // next offset still follows the server's count.
                listSize = listSize + length;
                for (int i = 0; i < length; i++) {
                    // A JSONException skips only that article; the rest of the page still loads.
                    try {
                        JSONObject articlesJSONObject = response
                                .getJSONObject(i);
                        JSONObject brand = null;
                        JSONObject model = null;
                        int category = articlesJSONObject
                                .getInt("category");
                        if (!articlesJSONObject.isNull("brand")) {
                            brand = articlesJSONObject
                                    .getJSONObject("brand");
                        }
                        if (!articlesJSONObject.isNull("model")) {
                            model = articlesJSONObject.getJSONObject("model");
                        }

                        // Fixed label used when the article has no brand object.
                        String brandName = "\u7efc\u5408\u8f66\u578b";
                        if (brand != null) {
                            if (!brand.toString().equals("null")) {
                                brandName = brand.getString("brand_name");
                            }
                        }
                        Map<String, Object> map = new HashMap<String, Object>();
                        // brandId and modelId are added only when present, so code reading these
                        // maps must allow them to be absent.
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
                        String data = articlesJSONObject
                                .getString("content");
                        // Counts are stored as text with a fixed suffix appended, not as numbers.
                        String favorites = articlesJSONObject
                                .getString("favorites") + "\u6536\u85cf";
                        String comments = articlesJSONObject
                                .getString("comments") + "\u8bc4\u8bba";
                        String praise = articlesJSONObject.getString("praise")
                                + "\u8d5e";
                        String read = articlesJSONObject.getString("read");
                        // Joins the category text from carClass with the brand name or its fixed
                        // label.
                        String from = carClass
                                .getCategorytoString(category)
                                + brandName;
                        JSONObject user = articlesJSONObject
                                .getJSONObject("user");
                        // Stays "unknown" when the user has no avatar; otherwise it takes the
                        // avatar's small value.
                        String header = "unknown";
                        if (!user.isNull("avatar")) {
                            JSONObject avatar = user
                                    .getJSONObject("avatar");
                            header = avatar.getString("small");
                        }
                        map.put("uid", user.getString("uid"));// uid
                        map.put("nick_name", user.getString("nick_name"));
                        map.put("zid",
                                articlesJSONObject.getString("zid"));
                        map.put("comprehen_header", header);
                        map.put("comprehen_title",
                                articlesJSONObject.getString("title"));
                        map.put("comprehen_data", data);
                        map.put("comprehen_collecton_number", favorites);
                        map.put("comprehen_comment_number", comments);
                        map.put("comprehen_read_number", read + "\u9605\u8bfb");
                        map.put("comprehen_paise_state", praise);
                        map.put("comprehen_from", from);
                        list.add(list, map);
                        // The adapter is notified after each added article, not once per page.
                        styleComperhen.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.e("\u7efc\u5408\u6570\u636e\u89e3\u6790\u9519\u8bef", e.toString());
                    }
                }
                // Runs once after the loop, even if every article on the page failed to parse.
                listView.setStop();
            }

            @Override
            public void articlesListError() {
                // A refresh that finds nothing empties the list.
                if (offset == 0) {
                    list.clear();
                    styleComperhen.notifyDataSetChanged();
                }
                // setEnd runs for any offset, while rows already shown are cleared only on a
                // refresh.
                listView.setEnd();
            }

            @Override
            public void VolleyError() {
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
                styleComperhen.setScrollState(true);
                break;
            // scrolling stopped: refresh so the adapter loads what it skipped while scrolling
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                styleComperhen.setScrollState(false);
                styleComperhen.notifyDataSetChanged();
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
    public void onRefresh() {
        // Resetting first makes the request use offset 0, so its reply replaces the list.
        listSize = 0;
        getData(listSize);
    }


    @Override
    public void onLoad() {
        // When nothing is shown, paging restarts from offset 0, which also makes the reply replace
        // the list.
        if (list.size() <= 0) {
            listSize = 0;
        }
        getData(listSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(getActivity(), ShareImgActivity.class);
        Bundle bl = new Bundle();
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) view.getTag();
        if (map != null) {
            bl.putString("zid", map.get("zid"));
            intent.putExtras(bl);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }
}
