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
import com.gallalio.zuoke.wencheka.style.StyleComperhen;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.ui.question.QuestionAnswerDetailActivity;
import com.gallalio.zuoke.wencheka.widget.MyArrayList;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hot-answers list page. Pull-to-refresh reloads from the start, and load-more asks for the next
 * slice by offset.
 */
public class HelpHotPager extends Fragment implements ListViewLayout.OnRefreshLoadListener,
        ListViewLayout.OnItemClickListener {
    public static final String ARG_PAGE = "ARG_PAGE_OTHER";
    private ListViewLayout listView;
    private MyArrayList<Map<String, Object>> list;
    private StyleComperhen listviewDataMatch;
    private Handler mHandler;
    /**
     * Counts rows received since the last refresh reply, including rows that failed to parse. It is
     * sent as the next offset, e.g. two pages of 10 give offset 20.
     */
    private int listSize = 0;

    private int mPage;

    public HelpHotPager() {
        // Required empty public constructor
        list = new MyArrayList<Map<String, Object>>();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     */
    public HelpHotPager newInstance() {
        Bundle args = new Bundle();
        HelpHotPager fragment = new HelpHotPager();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before this runs, as newInstance does. Its Bundle holds no
        // ARG_PAGE, so mPage reads 0.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.view_listview, container, false);
        listView = (ListViewLayout) view.findViewById(R.id.view_list);
        list = new MyArrayList<>();
        listviewDataMatch = new StyleComperhen(getActivity(), list);
        listView.setAdapter(listviewDataMatch);
        mHandler = new Handler();
        listView.setOnItemClickListener(this);
        listView.setOnRefreshLoadListener(this);
        return view;
    }

    /**
     * Parses one page into list. On refresh the list is replaced, the count restarts and a new
     * adapter is bound to it, even for an empty page, which then clears the rows shown. Otherwise
     * rows are appended to the list the current adapter already wraps. An empty page marks the end.
     */
    public List<Map<String, Object>> getData(final JSONArray data, boolean refresh) {
        if (refresh) {
            list = new MyArrayList<>();
            listSize = 0;
        }
        Map<String, Object> map;
        JSONObject singleData;
        int length = data.length();
        listSize += length;
        if (length <= 0) {
            listView.setEnd();
        } else {
            for (int i = 0; i < length; i++) {
                map = new HashMap<String, Object>();
                // An item missing any key is dropped whole, because the map is added only after
                // every field is read. It still counts in listSize, so the offset stays in step
                // with the server.
                try {
                    singleData = data.getJSONObject(i);
                    final JSONObject user = singleData.getJSONObject("user");
                    if (!user.isNull("avatar")) {
                        map.put("comprehen_header", user.getJSONObject("avatar").getString("middle"));
                    } else {
                        // Placeholder used when the user has no avatar.
                        map.put("comprehen_header", "none");
                    }
                    map.put("comprehen_title", singleData.getJSONObject("question").getString("title"));
                    map.put("comprehen_data", singleData.getString("content"));
                    map.put("comprehen_collecton_number", carClass.valueSwitch(singleData.getInt("favorites"), "favorites"));
                    map.put("comprehen_comment_number", carClass.valueSwitch(singleData.getInt("comments"), "comments"));
                    map.put("comprehen_read_number", carClass.valueSwitch(singleData.getInt("read"), "read"));
                    map.put("comprehen_paise_state", carClass.valueSwitch(singleData.getInt("praise"), "praise"));
                    map.put("aid", singleData.getString("aid"));
                    map.put("uid", user.getInt("uid"));
                    map.put("qid", singleData.getJSONObject("question").getString("qid"));
                    list.add(list, map);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Rebuilt after the loop so the adapter wraps the new list, not the one bound in
        // onCreateView.
        if (refresh) {
            listviewDataMatch = new StyleComperhen(getActivity(), list);
            listView.setAdapter(listviewDataMatch);
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        @SuppressWarnings("unchecked")
        Map<String, String> tag = (Map<String, String>) view.getTag();
        // Rows without a tag are ignored.
        if (tag != null) {
            Intent intent = new Intent(getActivity(), QuestionAnswerDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("aid", tag.get("aid"));
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh sends no offset; the count restarts when its reply arrives, so a failed
        // refresh leaves the offset of the rows still shown.
        Map<String, String> map = new HashMap<>();
        hotAnswers(map, true);
    }

    @Override
    public void onLoad() {
        Map<String, String> map = new HashMap<>();
        //判断在刷新后的情况
        if (list.size() <= 0) {
            // An empty list means nothing is shown, so loading starts at offset 0 whatever the
            // count says.
            listSize = 0;
        }
        map.put("offset", listSize + "");
        hotAnswers(map, false);
    }

    private void hotAnswers(Map<String, String> hashMap, final boolean refresh) {
        new ApiWCK(getActivity()) {
            @Override
            public void hotAnswersResponse(JSONArray response) {
                // The screen was left while the page was loading.
                if (getActivity() == null) {
                    return;
                }
                getData(response, refresh);
                // Runs after getData because getData may swap listviewDataMatch, and the adapter
                // notified must be the one now bound.
                listviewDataMatch.notifyDataSetChanged();
                listView.setStop();
            }

            @Override
            public void hotAnswersError() {
                // A refresh that finds nothing empties the list.
                if (refresh) {
                    list.clear();
                    listviewDataMatch.notifyDataSetChanged();
                }
                listView.setEnd();
            }

            @Override
            public void VolleyError() {
                super.VolleyError();
                listView.setError();
            }
        }.hotAnswers(hashMap);
    }
}
