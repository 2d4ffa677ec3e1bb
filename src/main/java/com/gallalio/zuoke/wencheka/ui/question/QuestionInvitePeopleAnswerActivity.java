package com.gallalio.zuoke.wencheka.ui.question;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.style.StyleInviteFindPeople;
import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;
import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds users (search/user) and invites the chosen ones to answer question "qid" (users/invite).
 * The list header shows the question title; found users show "1" (not chosen) or "2" (chosen).
 */
public class QuestionInvitePeopleAnswerActivity extends BaseToolbar implements SearchView.OnQueryTextListener,
        AbsListView.OnScrollListener, StyleInviteFindPeople.StyleInviteFindPeopleCallback, ApiWCK.NotLogin {
    private String qid;
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Map<String, Map<String, Object>> chosen = new LinkedHashMap<String, Map<String, Object>>();
    private StyleInviteFindPeople adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.person_find_people);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.person_find_people_toolbar, getString(R.string.ic_help_invite_people_grey));
        qid = getIntent().getStringExtra("qid");
        ListView listView = (ListView) findViewById(R.id.person_find_list);
        TextView title = new TextView(this);
        int padding = DisplayUtil.dip2px(this, 12);
        title.setPadding(padding, padding, padding, padding);
        title.setText("邀请回答：" + getIntent().getStringExtra("title"));
        listView.addHeaderView(title, null, false);
        adapter = new StyleInviteFindPeople(this, list, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    private void search(String key) {
        VolleyQueueCookie.cancelRequest(ApiWCK.searchTag);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("offset", "0");
        params.put("associate", "1");
        new ApiWCK(this) {
            @Override
            public void userResponse(JSONArray response) {
                list.clear();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject json = response.getJSONObject(i);
                        String uid = json.getString("uid");
                        if (Util.isLoginUser(getApplicationContext(), uid)) {
                            continue;
                        }
                        if (chosen.containsKey(uid)) {
                            list.add(chosen.get(uid));
                            continue;
                        }
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("uid", uid);
                        map.put("person_header", json.isNull("avatar") ? "unknown" : json.getJSONObject("avatar").getString("small"));
                        map.put("person_name", json.getString("nick_name"));
                        map.put("person_focus_background", "1");
                        list.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void userError() {
                showRows(null);
                ToolToast.buildToast(QuestionInvitePeopleAnswerActivity.this, "您搜索的用户不存在", 1000).show();
            }
        }.user(params);
    }

    /** Resets the list to the given rows (none: search results follow). */
    private void showRows(Iterable<Map<String, Object>> rows) {
        list.clear();
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                list.add(row);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void click(View v) {
        Map<String, Object> map = (Map<String, Object>) v.getTag();
        String uid = (String) map.get("uid");
        if (chosen.containsKey(uid)) {
            chosen.remove(uid);
            map.put("person_focus_background", "1");
        } else {
            chosen.put(uid, map);
            map.put("person_focus_background", "2");
        }
        adapter.notifyDataSetChanged();
    }

    private void invite() {
        if (chosen.isEmpty()) {
            ToolToast.buildToast(this, "请先选择要邀请的人", 1000).show();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("qid", qid);
        params.put("user_id", TextUtils.join(";", chosen.keySet()));
        new ApiWCK(this) {
            @Override
            public void InviteResponse() {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        }.Invite(params, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.find_people, menu);
        getMenuInflater().inflate(R.menu.share_save, menu);
        MenuItem item = menu.findItem(R.id.search_people);
        item.setVisible(true);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setIconified(false);
        searchView.setQueryHint("输入人名或手机号码");
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(this);
        menu.findItem(R.id.share_save).setTitle("邀请");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share_save) {
            invite();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query.trim().length() > 0) {
            search(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // While nothing is typed the list shows the people already chosen.
        if (newText.trim().length() > 0) {
            search(newText);
        } else {
            VolleyQueueCookie.cancelRequest(ApiWCK.searchTag);
            showRows(chosen.values());
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        adapter.setScrollState(scrollState != SCROLL_STATE_IDLE);
        if (scrollState == SCROLL_STATE_IDLE) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void Back() {
        onBackPressed();
    }
}
