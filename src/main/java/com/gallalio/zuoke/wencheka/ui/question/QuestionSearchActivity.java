package com.gallalio.zuoke.wencheka.ui.question;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.style.StyleComperhen;
import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.widget.ToolToast;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Question search from the Q&A home menu (search/questions, key + offset).
 */
public class QuestionSearchActivity extends BaseToolbar implements SearchView.OnQueryTextListener,
        ListViewLayout.OnScrollListener, ListViewLayout.OnRefreshLoadListener, ListViewLayout.OnItemClickListener {
    private String text = null;
    private SearchView mSearchView;
    private List<Map<String, Object>> list;
    private ListViewLayout listView;
    private StyleComperhen styleComperhen;
    private int listSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.main_search);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.main_search_toolbar, getString(R.string.ic_help_search_grey));
        listView = (ListViewLayout) findViewById(R.id.pager_comprehen_list);
        list = new ArrayList<Map<String, Object>>();
        styleComperhen = new StyleComperhen(this, list);
        listView.setAdapter(styleComperhen);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnRefreshLoadListener(this);
    }

    public void getData(final int offset) {
        VolleyQueueCookie.cancelRequest(ApiWCK.searchTag);
        // Nothing typed yet (the list's own first load): no request and no toast.
        if (text == null) {
            listView.setEnd();
            return;
        }
        if (Util.replaceRedundantSL(text).trim().length() <= 0) {
            ToolToast.buildToast(this, "请输入正确的搜索内容", 1000).show();
            listView.setEnd();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", text);
        params.put("offset", String.valueOf(offset));
        new ApiWCK(this) {
            @Override
            public void QuestionsResponse(JSONArray response) {
                if (offset == 0) {
                    list.clear();
                }
                int length = response.length();
                listSize += length;
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject json = response.getJSONObject(i);
                        String brandName = "综合车型";
                        if (!json.isNull("brand")) {
                            brandName = json.getJSONObject("brand").getString("brand_name");
                        }
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("qid", json.getString("qid"));
                        map.put("comprehen_header", "GONE");
                        map.put("comprehen_title", Util.emSpannable(json.getString("title"), Color.RED));
                        map.put("comprehen_data", Util.emSpannable(json.getString("description"), Color.RED));
                        map.put("comprehen_collecton_number", json.getString("focus") + "关注");
                        map.put("comprehen_comment_number", json.getString("answer") + "回答");
                        map.put("comprehen_read_number", json.getString("read") + "阅读");
                        map.put("comprehen_from", carClass.getCategorytoString(json.getInt("category")) + brandName + " 的问题");
                        list.add(map);
                    } catch (JSONException e) {
                        Log.e("QuestionSearch", e.toString());
                    }
                }
                styleComperhen.notifyDataSetChanged();
                listView.setStop();
            }

            @Override
            public void QuestionsError() {
                if (offset == 0) {
                    ToolToast.buildToast(QuestionSearchActivity.this, "您搜索的内容不存在", 1000).show();
                }
                listView.setEnd();
            }

            @Override
            public void VolleyError() {
                super.VolleyError();
                listView.setError();
            }
        }.Questions(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.find_people, menu);
        MenuItem item = menu.findItem(R.id.search_people);
        item.setVisible(true);
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setIconified(false);
        mSearchView.setQueryHint("搜索问题");
        mSearchView.onActionViewExpanded();
        mSearchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        text = query;
        onRefresh();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        text = newText;
        list.clear();
        styleComperhen.notifyDataSetChanged();
        if (newText.length() > 0) {
            onRefresh();
        } else {
            VolleyQueueCookie.cancelRequest(ApiWCK.searchTag);
            listView.setStop();
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                styleComperhen.setScrollState(false);
                styleComperhen.notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                styleComperhen.setScrollState(true);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onRefresh() {
        listSize = 0;
        getData(0);
    }

    @Override
    public void onLoad() {
        if (list.size() <= 0) {
            listSize = 0;
        }
        getData(listSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> row = (Map<String, Object>) parent.getAdapter().getItem(position);
        if (row == null) {
            return;
        }
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        intent.putExtra("qid", row.get("qid").toString());
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
}
