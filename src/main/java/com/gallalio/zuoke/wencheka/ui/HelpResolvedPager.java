/*
 * Shows a pull-to-refresh, paged list of questions requested with resolved set to 1, and opens a
 * question's detail screen when a row is tapped. onRefresh and onLoad build the parameters and
 * pass them to QuestionList, whose reply callback sends the JSON array to onRefreshData on refresh
 * or to getData on load. onRefreshData swaps in a new list and adapter; getData appends to the
 * list the adapter already holds. listSize, shared by these paths, becomes the offset sent by the
 * next load.
 */
package com.gallalio.zuoke.wencheka.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.style.StyleAQ;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.ui.question.QuestionDetailActivity;
import com.gallalio.zuoke.wencheka.widget.MyArrayList;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpResolvedPager extends Fragment implements ListViewLayout.OnRefreshLoadListener,
        ListViewLayout.OnItemClickListener {
    public static final String ARG_PAGE = "ARG_PAGE_OTHER";
    private ListViewLayout listView;
    private MyArrayList<Map<String, Object>> dlist;
    private StyleAQ listviewDataMatch;
    private Handler mHandler;
    /**
     * Count of rows received since the last refresh reply, parsed or not; it is the next load's
     * offset, e.g. 10 after one refresh page of 10, 15 after a further page of 5.
     */
    private int listSize = 0;

    private int mPage;

    public HelpResolvedPager() {
        // Required empty public constructor
        dlist = new MyArrayList<>();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     */
    public HelpResolvedPager newInstance() {
        Bundle args = new Bundle();
        HelpResolvedPager fragment = new HelpResolvedPager();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.view_listview, container, false);
        listView = (ListViewLayout) view.findViewById(R.id.view_list);
        dlist = new MyArrayList<>();
        // The adapter holds this same list, so later appends need only a notifyDataSetChanged call
        // to appear.
        listviewDataMatch = new StyleAQ(getActivity(), dlist);
        listView.setAdapter(listviewDataMatch);
        mHandler = new Handler();
        listView.setOnItemClickListener(this);
        listView.setOnRefreshLoadListener(this);
        return view;
    }

    /**
     * Adds one page to the end of dlist. The count rises by the full array length before any row
     * is parsed, so the offset follows the server's rows even when some are skipped. An empty page
     * ends loading; a non-empty one stops the loading indicator.
     */
    public MyArrayList<Map<String, Object>> getData(final JSONArray response) {
        int length = response.length();
        listSize += length;
        if (length <= 0) {
            listView.setEnd();
        } else {
            for (int i = 0; i < length; i++) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject jsonObject = response.getJSONObject(i);
                    String description = jsonObject.getString("description");
                    // Whitespace-only text strips to length 0, so such a row stores the
                    // placeholder GONE in place of its description.
                    String check = description.replaceAll("\\s", "");
                    map.put("aq_title", jsonObject.getString("title"));
                    if (check.length() <= 0) {
                        description = "GONE";
                    }
                    map.put("aq_data", description);
                    map.put("aq_focus_number", carClass.valueSwitch(jsonObject.getInt("focus"), "focus"));
                    map.put("aq_answer_number", carClass.valueSwitch(jsonObject.getInt("answer"), "answer"));
                    map.put("aq_read_number", carClass.valueSwitch(jsonObject.getInt("read"), "read"));
                    // The resolved label is fixed because every request from this tab sets
                    // resolved to 1.
                    map.put("aq_solve_state", "已解决");
                    String category = carClass.getCategorytoString(jsonObject.getInt("category"));
                    // The car type is read from the same array element again; the origin text is
                    // the category name with it appended.
                    String cartype = carClass.carTye(response.getJSONObject(i));
                    map.put("aq_from", category + cartype);

                    map.put("time", jsonObject.getString("time"));
                    map.put("qid", jsonObject.getString("qid"));
                    dlist.add(dlist, map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            listView.setStop();
        }

        return dlist;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) view.getTag();
        // Rows whose view has no tag map are ignored; otherwise the detail screen opens with the
        // row's qid.
        if (map != null) {
            intent.putExtra("qid", map.get("qid"));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    private void QuestionList(Map<String, String> hashMap, final boolean refresh) {
        new ApiWCK(getActivity()) {
            @Override
            public void QuestionListResponse(JSONArray response) {
                // The captured refresh flag chooses between replacing and appending; notifying
                // afterwards updates whichever adapter is bound at that moment.
                if (refresh) {
                    onRefreshData(response);
                } else {
                    getData(response);
                }
                listviewDataMatch.notifyDataSetChanged();
            }

            @Override
            public void QuestionListError() {
                // A refresh that finds nothing empties the list.
                if (refresh) {
                    // Clearing the list the bound adapter wraps, then notifying, leaves the screen
                    // empty after a refresh that returned nothing.
                    dlist.clear();
                    listviewDataMatch.notifyDataSetChanged();
                }
                listView.setEnd();
            }

            @Override
            public void VolleyError() {
                // Base error handling runs first, then the list view shows its error state.
                super.VolleyError();
                listView.setError();
            }
        }.QuestionList(hashMap);
    }

    @Override
    public void onRefresh() {
        // A refresh sends no offset; counting restarts at zero when its reply arrives, so a
        // failed refresh leaves the offset of the rows still shown.
        Map<String, String> map = new HashMap<>();
        // Filter 1 limits this tab to resolved questions, matching the label the parsers set.
        map.put("resolved", "1");
        QuestionList(map, true);
    }

    @Override
    public void onLoad() {
        Map<String, String> map = new HashMap<>();
        map.put("resolved", "1");
        //判断在刷新后的情况
        if (dlist.size() <= 0) {
            // After a failed refresh emptied the list, the next load starts at offset 0 rather
            // than at the old count.
            listSize = 0;
        }
        map.put("offset", String.valueOf(listSize));
        QuestionList(map, false);
    }

    //刷新后 获取数据
    public MyArrayList<Map<String, Object>> onRefreshData(final JSONArray response) {
        // A fresh list is built, so the old adapter keeps showing its rows until the new one is
        // bound; the count restarts at this page's length.
        dlist = new MyArrayList<>();
        int length = response.length();
        listSize = length;
        if (length <= 0) {
            listView.setEnd();
        } else {
            for (int i = 0; i < length; i++) {
                Map<String, Object> map = new HashMap<>();
                try {
                    JSONObject jsonObject = response.getJSONObject(i);
                    String description = jsonObject.getString("description");
                    String check = description.replaceAll("\\s", "");
                    map.put("aq_title", jsonObject.getString("title"));
                    if (check.length() <= 0) {
                        description = "GONE";
                    }
                    map.put("aq_data", description);
                    map.put("aq_focus_number", carClass.valueSwitch(jsonObject.getInt("focus"), "focus"));
                    map.put("aq_answer_number", carClass.valueSwitch(jsonObject.getInt("answer"), "answer"));
                    map.put("aq_read_number", carClass.valueSwitch(jsonObject.getInt("read"), "read"));
                    map.put("aq_solve_state", "已解决");
                    String category = carClass.getCategorytoString(jsonObject.getInt("category"));
                    String cartype = carClass.carTye(response.getJSONObject(i));
                    map.put("aq_from", category + cartype);
                    map.put("time", jsonObject.getString("time"));
                    map.put("qid", jsonObject.getString("qid"));
                    dlist.add(dlist, map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            listView.setStop();
        }
        // Binding a new adapter even for an empty page clears the rows shown.
        listviewDataMatch = new StyleAQ(getActivity(), dlist);
        listView.setAdapter(listviewDataMatch);
        return dlist;
    }
}
