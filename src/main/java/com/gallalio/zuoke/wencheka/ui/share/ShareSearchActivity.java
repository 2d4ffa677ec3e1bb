/*
 * Searches shared posts by keyword and shows the results in a paged list that supports refresh and
 * load-more. Text from the toolbar search view is stored in searchText. Each edit or submit
 * restarts the search from offset zero through onRefresh, and reaching the end of the list calls
 * onLoad, which asks for the next page starting at listSize. search cancels the previous tagged
 * request, sends the key and offset, and turns each JSON item into a row map in the list the
 * adapter also holds. Tapping a row opens an image or video detail screen, depending on whether
 * the row has a video marker.
 */
package com.gallalio.zuoke.wencheka.ui.share;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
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

public class ShareSearchActivity extends BaseToolbar implements SearchView.OnQueryTextListener, ListViewLayout.OnScrollListener, ListViewLayout.OnRefreshLoadListener, ListViewLayout.OnItemClickListener {
    private ListViewLayout listView;
    private StyleComperhen styleComperhen;
    /**
     * Rows rendered by styleComperhen. The adapter is built on this same instance, so the list is
     * cleared and filled in place rather than replaced.
     */
    private List<Map<String, Object>> list;
    private Map<String, String> params;
    /**
     * Count of items received since the last refresh, used as the next page's offset. For example,
     * two pages of 10 items make the third request use offset 20.
     */
    private int listSize = 0;
    private SearchView mSearchView;
    /**
     * Latest query text, kept so refresh and load-more can repeat the search.
     */
    private String searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.main_search);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.main_search_toolbar, getString(R.string.ic_share_search_grey));
        listView = (ListViewLayout) findViewById(R.id.pager_comprehen_list);
        list = new ArrayList<Map<String, Object>>();
        params = null;
        styleComperhen = new StyleComperhen(this, list);
        listView.setAdapter(styleComperhen);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // The activity itself handles item clicks, scroll state, and refresh/load callbacks for
        // the list.
        listView.setOnRefreshLoadListener(this);
    }

    public void search(String newText,final int offset){
        /**
         * 获取综合信息
         */
        VolleyQueueCookie.cancelRequest(ApiWCK.searchTag);
        // Text that is null, or empty after Util.replaceRedundantSL and trim, sends nothing; the
        // list's loading state is stopped instead.
        if(newText==null||Util.replaceRedundantSL(newText).trim().length()==0){
            listView.setStop();
            return;
        }
        // A new map for each request, with the key and the page offset as strings.
        params = new HashMap<String, String>();
        params.put("key",newText);
        params.put("offset", Integer.toString(offset));
        new ApiWCK(this) {
            @Override
            public void articlesResponse(JSONArray response) {
                /**刷新时清空列表*/
                if(offset==0 && (list != null || list.size() >0)){
                    list.clear();
                }
                int length=response.length();
                // listSize grows by the full response length, including items that later fail to
                // parse.
                listSize += length;
                // 解析搜索结果
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject jsonObject =response.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The placeholder stays when the post has no user or the user has no
                        // avatar.
                        String avatar= "unknown";
                        if(!jsonObject.isNull("user")&&!jsonObject.getJSONObject("user").isNull("avatar")){
                            avatar=jsonObject.getJSONObject("user").getJSONObject("avatar").getString("small");
                        }
                        map.put("zid", jsonObject.getInt("zid"));
                        map.put("comprehen_header", avatar);
                        // Title and content are stored as the output of Util.emSpannable with
                        // Color.RED, not as the raw strings.
                        map.put("comprehen_title",  Util.emSpannable(jsonObject.getString("title"), Color.RED));
                        map.put("comprehen_data",  Util.emSpannable(jsonObject.getString("content"), Color.RED));
                        // The counters are the server's strings with a Chinese unit word appended.
                        map.put("comprehen_collecton_number", jsonObject.getString("favorites")+"收藏");
                        map.put("comprehen_comment_number", jsonObject.getString("comments")+"评论");
                        map.put("comprehen_read_number", jsonObject.getString("read")+"阅读");
                        map.put("comprehen_paise_state", jsonObject.getString("praise")+"赞");
                        // The source label joins the category text from carClass with the brand
                        // name.
                        map.put("comprehen_from", carClass.getCategorytoString(jsonObject.getInt("category"))+jsonObject.getJSONObject("brand").getString("brand_name")+" 的分享");
                        // "vid" is only a marker; onItemClick checks that the key exists, not its
                        // value.
                        if(!jsonObject.isNull("video")){
                            map.put("vid","vid");
                        }
                        list.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                /**
                 * 提交数据设置
                 */
                styleComperhen.notifyDataSetChanged();
                listView.setStop();

            }

            @Override
            public void articlesError() {
                // Shows a toast for 1000 ms and marks the list as having reached its end.
                ToolToast.buildToast(ShareSearchActivity.this, "您搜索的内容不存在", 1000).show();
                listView.setEnd();
            }

            @Override
            public void VolleyError() {
                // The base class handles the network error first, then the list shows its error
                // state.
                super.VolleyError();
                listView.setError();
            }
        }.articles(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.find_people, menu);

        // The search_people item is made visible and its SearchView expanded straight away, so
        // typing can begin without tapping the icon.
        MenuItem menuItem = menu.findItem(R.id.search_people);
        menuItem.setVisible(true);

        mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        mSearchView.setIconified(false);
        mSearchView.setQueryHint("搜索分享");
        mSearchView.onActionViewExpanded();
        mSearchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // action_search is consumed with no action.
            case R.id.action_search:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting reruns the search from offset zero; returning false leaves the SearchView's
        // default submit handling in place.
        searchText=query;
        onRefresh();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // 查询字符更改时
        searchText=newText;
        // Every edit clears the results. Empty text stops here with an empty list, no request, and
        // the pending one cancelled.
        list.clear();
        styleComperhen.notifyDataSetChanged();
        // Whitespace-only text still passes this check, but search then stops at its blank-text
        // check.
        if(newText.length()>0){
            onRefresh();
        }else{
            VolleyQueueCookie.cancelRequest(ApiWCK.searchTag);
            listView.setStop();
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // While the list moves, the adapter is told it is scrolling; on idle it is cleared
                // and redrawn so rows can refresh their content.
                styleComperhen.setScrollState(false);
                styleComperhen.notifyDataSetChanged();
                break;
            // 当在触摸时滚动
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                styleComperhen.setScrollState(true);
                break;
            // 当惯性滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                styleComperhen.setScrollState(true);
                break;
        }
    }

    /**
     * Required by the listener interface; nothing is done per scroll frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onRefresh() {
        // Resetting the count makes the next onLoad continue right after this fresh first page.
        listSize=0;
        search(searchText,0);
    }

    @Override
    public void onLoad() {
        // If the rows were cleared, for example by a text edit, load-more restarts from the first
        // page instead of a stale offset.
        if(list.size()<=0)listSize=0;
        search(searchText,listSize);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row map comes back from the adapter at the tapped position.
        Map<String, Object> row = (Map<String, Object>) parent
                .getAdapter().getItem(position);
        Intent intent=null;
        // Rows without the video marker open the image screen with zid in a Bundle. Video rows
        // pass zid as a direct extra; both arrive as a "zid" string extra.
        if(!row.containsKey("vid")){
            intent = new Intent(this, ShareImgActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("zid", row.get("zid").toString());
            intent.putExtras(bundle);
        }else{
            intent =new Intent(this,ShareVedioActivity.class);
            intent.putExtra("zid",row.get("zid").toString());
        }
        if(intent!=null){
            startActivity(intent);
            // Applies a slide animation to the new screen.
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_left_out);
        }
    }
}
