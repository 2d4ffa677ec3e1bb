/*
 * Lets the user search for people in a toolbar SearchView and lists the matches through a StyleFFF
 * adapter. Each text change clears the list, and non-empty text calls search. search cancels
 * earlier requests tagged ApiWCK.searchTag before sending a new ApiWCK user query. The response
 * fills row maps in the shared list, each with a follow label derived from the attention field.
 * The adapter's click callback posts an attention add or cancel and flips that label. Scroll state
 * is passed on to the adapter, and tapping a row opens Hisperson for that row's uid.
 */
package com.gallalio.zuoke.wencheka.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.PhoneNet;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.style.StyleFFF;
import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonFindPeopleActivity extends BaseToolbar implements SearchView.OnQueryTextListener, AbsListView.OnScrollListener, StyleFFF.StyleFFFCallback, ApiWCK.NotLogin, AdapterView.OnItemClickListener {
    private SearchView mSearchView;
    private ListView listView;
    private StyleFFF styleFFF;
    /**
     * Row maps shared with the adapter by reference. Clearing or adding here changes what the list
     * shows once notifyDataSetChanged is called.
     */
    private List<Map<String, Object>> list = null;
    /**
     * Parameters of the latest search, replaced on every call.
     */
    private Map<String, String> params = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.person_find_people);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.person_find_people_toolbar, getString(R.string.ic_person_find_people_grey));

        listView = (ListView) findViewById(R.id.person_find_list);
        list = new ArrayList();
        styleFFF = new StyleFFF(this, list, this);
        listView.setAdapter(styleFFF);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }

    // 搜索
    public void search(String newText, final int offset) {
        // Earlier searches are cancelled first, so a slow response to an old query cannot add its
        // rows after the new query's rows.
        VolleyQueueCookie.cancelRequest(ApiWCK.searchTag);
        if (offset == 0) VolleyQueueCookie.getHttpQueues().cancelAll(ApiWCK.searchTag);
        params = new HashMap<>();
        params.put("key", newText);
        // offset is the paging start. Every caller in this class passes 0.
        params.put("offset", Integer.toString(offset));
        params.put("associate", Integer.toString(1));
        new ApiWCK(this) {
            @Override
            public void userResponse(JSONArray response) {
                // Only a first page clears existing rows; any other offset appends.
                if (offset == 0 && list != null && list.size() > 0) {
                    list.clear();
                }

                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        Map<String, Object> map = new HashMap<>();

                        String url = "unknown";
                        if (!jsonObject.isNull("avatar")) {
                            JSONObject urlJsonObject = jsonObject.getJSONObject("avatar");
                            url = urlJsonObject.getString("small");
                            // On Wi-Fi the big avatar replaces the small one. Without an avatar
                            // the header stays "unknown".
                            if (PhoneNet.isWifi(getApplicationContext())) {
                                url = urlJsonObject.getString("big");
                            }
                        }

                        // A missing or non-numeric attention field throws JSONException, so that
                        // entry is skipped and the loop moves on.
                        int attention = jsonObject.getInt("attention");
                        // uid is stored as an Integer here. Readers convert it with toString or
                        // String.valueOf.
                        map.put("uid", jsonObject.getInt("uid"));
                        map.put("person_header", url);
                        map.put("person_name", jsonObject.getString("nick_name"));
                        map.put("person_content", "GONE");
                        map.put("person_title_first", "宝马高手");
                        map.put("person_title_second", "赞王");
                        // attention 0 gives the "+关注" label with a false background flag. Any
                        // other value gives "取消关注" with true.
                        map.put("person_focus", attention == 0 ? "+关注" : "取消关注");
                        map.put("person_focus_background", attention == 0 ? false : true);
                        list.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Notifies once, after the whole page has been parsed.
                styleFFF.notifyDataSetChanged();
            }

            @Override
            public void userError() {
                ToolToast.buildToast(PersonFindPeopleActivity.this, "您搜索的用户不存在", 1000).show();
            }
        }.user(params);
    }

    // 搜索框
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.find_people, menu);
        MenuItem item = menu.findItem(R.id.search_people);
        item.setVisible(true);
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        // The search view starts expanded, so the user can type at once.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint("输入人名或手机号码");
        mSearchView.onActionViewExpanded();
        mSearchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            // Selecting action_search is consumed here; every other item goes to the base class.
            case R.id.action_search:
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    //    搜索框监听事件
    public boolean onQueryTextSubmit(String query) {
        search(query, 0);
        // Returning false leaves the SearchView's default submit handling in place after the
        // search starts.
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        // The list is emptied on every change, so erasing the text leaves an empty list and sends
        // no request.
        list.clear();
        styleFFF.notifyDataSetChanged();
        if (newText.length() > 0) {
            search(newText, 0);
        }
        return true;
    }

    //关注按钮监听实现
    @Override
    public void click(View v) {
        // The clicked view's tag must be the row map itself, so the label and background updates
        // below change the row the adapter shows.
        final Map<String, Object> map = (Map<String, Object>) v.getTag();
        Map<String, String> params = new HashMap<String, String>();
        params.put("target", String.valueOf(map.get("uid")));
        params.put("type", String.valueOf(1));
        // The label at click time decides the operation. If the label matches neither value, no
        // operation parameter is sent.
        final String focus = map.get("person_focus").toString();
        if (focus.equals("+关注")) {
            params.put("operation", "add");
        } else if (focus.equals("取消关注")) {
            params.put("operation", "cancel");
        }

        new ApiWCK(this) {
            @Override
            public void AttentionOperationResponse() {
                if (focus.equals("+关注")) {
                    map.put("person_focus", "取消关注");
                    map.put("person_focus_background", true);
                } else if (focus.equals("取消关注")) {
                    map.put("person_focus", "+关注");
                    map.put("person_focus_background", false);
                }

                styleFFF.notifyDataSetChanged();
            }
        }.AttentionOperation(params, this);
    }

    // 未登录时返回上一页
    @Override
    public void Back() {
        onBackPressed();
    }

    //    list滑动监听
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Idle clears the adapter's scrolling flag and redraws every row with the flag
                // cleared.
                styleFFF.setScrollState(false);
                styleFFF.notifyDataSetChanged();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                // Touch scrolling and flinging both set the flag, and no redraw happens until the
                // list is idle.
                styleFFF.setScrollState(true);
                break;
            case SCROLL_STATE_FLING:
                styleFFF.setScrollState(true);
                break;
            default:
                break;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    //    item监听事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row map comes from the adapter by position, not from a view tag. Own ids are not
        // checked, so Hisperson opens for every row.
        Map<String, Object> data = (Map<String, Object>) parent.getAdapter().getItem(position);

        Intent intent = new Intent(PersonFindPeopleActivity.this, Hisperson.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", data.get("uid").toString());
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
}
