/*
 * Runs a keyword search over shared posts and questions and shows the hits in a pull-to-refresh,
 * load-more list. The SearchView puts each query into the text field and triggers onRefresh. The
 * list's refresh and load callbacks both go through getData, which pages by offset and parses each
 * JSON item into a map in the shared list that the StyleComperhen adapter draws from. Scroll state
 * is passed on to the adapter, and a row tap reads the row view's tag map to open a question,
 * video share or image share screen.
 */
package com.gallalio.zuoke.wencheka;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.style.StyleComperhen;
import com.gallalio.zuoke.wencheka.tools.request.VolleyQueueCookie;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.ui.question.QuestionDetailActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareImgActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareVedioActivity;
import com.gallalio.zuoke.wencheka.widget.ToolToast;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainSearchActivity extends  BaseToolbar  implements
        SearchView.OnQueryTextListener,
        ListViewLayout.OnScrollListener,
        ListViewLayout.OnRefreshLoadListener,
        ListViewLayout.OnItemClickListener{
    /**
     * Current query; it stays null until the SearchView reports text, and getData uses this to
     * tell the list's own first load apart from a blank query the user typed.
     */
    private String text = null;
//    ---------------搜索框---------------------
    private SearchView mSearchView;
    /**
     * Backing data of the adapter; every add or clear here is followed by notifyDataSetChanged so
     * the list view never works from a stale count.
     */
    private List<Map<String, Object>> list;
    private ListViewLayout listView;
    private StyleComperhen styleComperhen;
    /**
     * Offset of the next page. It counts every item the server returned for the current query,
     * including items skipped as duplicates or parse failures, so it follows the server's position
     * rather than the list length.
     */
    private int listSize=0;
    private Handler mHandler;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.main_search);
        SysApplication.getInstance().addActivity(this);
//        -----初始化Toolbar栏----
        ActionBarInit(R.id.main_search_toolbar,
                getString(R.string.ic_home_search));

//        -----初始化核心内容-----------
        listView=(ListViewLayout)findViewById(R.id.pager_comprehen_list);
        // The list must exist before the adapter is built on it, and the adapter must be set
        // before the refresh and scroll listeners can fire against it.
        list=new ArrayList<Map<String, Object>>();
        styleComperhen=new StyleComperhen(this,list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(styleComperhen);
        listView.setOnRefreshLoadListener(this);
        listView.setOnScrollListener(this);
    }

    public void getData(final int offset) {
        // Asks the shared queue to cancel anything still tagged with the search tag before a new
        // query starts, so a slower reply for an earlier query is not merged into the new results.
        VolleyQueueCookie.cancelRequest(ApiWCK.searchTag);
        // Blank (whitespace only) or null text sends nothing; typed blank text shows a toast.
        if(text!=null&&Util.replaceRedundantSL(text).trim().length()>0){
            Map<String,String> params=new HashMap<String, String>();
            params.put("offset",String.valueOf(offset));
            params.put("key",text);
            Log.e("searchparams",params.toString());
            // The callbacks below run when the reply arrives: MixedResponse with the result array,
            // MixedError and VolleyError on failure. Each one ends the list's loading state with
            // setStop, setEnd or setError.
            new ApiWCK(MainSearchActivity.this){
                @Override
                public void MixedResponse(JSONArray response) {
                    // Offset 0 means a fresh search, so earlier results are dropped before the new
                    // page is appended.
                    if(offset==0){
                        list.clear();
                        styleComperhen.notifyDataSetChanged();
                    }
                    int length=response.length();
                    // Example: a first page of 10 items sets listSize to 10, so the next onLoad
                    // asks for offset 10.
                    listSize+=length;
                    for(int i=0;i<length;i++){
                        try {
                            JSONObject jsonObject=response.getJSONObject(i);
                            String id = null,data=null,collection=null,comment=null,praise=null,from=null;
                            JSONObject brand=null,model=null,user=null,avatar=null;
                            String type=jsonObject.getString("type");
                            String category= carClass.getCategorytoString(jsonObject.getInt("category"));
                            if(!jsonObject.isNull("brand")){
                                brand=jsonObject.getJSONObject("brand");
                            }
                            if(!jsonObject.isNull("model")){
                                model=jsonObject.getJSONObject("model");
                            }
                            String brandname;
                            // isNull already covers a missing or JSON null brand; the string check
                            // also treats an object that prints as "null" as absent, and either
                            // case falls back to the generic label.
                            if(brand==null||brand.toString().equals("null")){
                                brandname="综合车型";
                            }else {
                                brandname=brand.getString("brand_name");
                            }
                            // The header marker stays "GONE" for questions; shares replace it with
                            // the small avatar URL, or with "unknown" when the user has no avatar.
                            String avatarString="GONE";
                            Map<String, Object> map=new HashMap<String, Object>();
                            if(brand!=null&&!brand.toString().equals("null")){
                                map.put("brandId", brand.getString("brand_id"));
                            }
                            if(model!=null&&!model.toString().equals("null")){
                                map.put("modelId", model.getString("model_id"));
                            }
                            // Type "1" is a share with favorite, comment and praise counts, author
                            // fields and an optional video id; type "2" is a question with focus
                            // and answer counts. Any other type keeps a null id, data and counts.
                            if(type.equals("1")){
                                id=jsonObject.getString("zid");
                                data=jsonObject.getString("content");
                                collection=jsonObject.getString("favorites")+"收藏";
                                comment=jsonObject.getString("comments")+"评论";
                                praise=jsonObject.getString("praise")+"赞";
                                from=category+">"+brandname+" 的分享";
                                user=jsonObject.getJSONObject("user");
                                if (!user.isNull("avatar")) {
                                    avatar = user.getJSONObject("avatar");
                                    avatarString = avatar.getString("small");
                                }else {
                                    avatarString="unknown";
                                }
                                String vid = null;
                                // vid stays null for shares without video; onItemClick relies on
                                // this to open the image screen instead of the video screen.
                                if(!jsonObject.isNull("video")){
                                    JSONObject video=jsonObject.getJSONObject("video");
                                    vid=video.getString("vid");
                                }
                                map.put("vid",vid);
                                map.put("uid", user.getString("uid"));
                                map.put("nick_name", user.getString("nick_name"));
                            } else if(type.equals("2")){
                                id=jsonObject.getString("qid");
                                data=jsonObject.getString("description");
                                from=category+">"+brandname+" 的问题";
                                collection=jsonObject.getString("focus")+"关注";
                                comment=jsonObject.getString("answer")+"回答";
                            }
                            map.put("id",id);
                            map.put("type",type);
                            map.put("comprehen_header", avatarString);
                            map.put("comprehen_title", Util.emSpannable(jsonObject.getString("title"),
                                    Color.RED));
                            map.put("comprehen_data", Util.emSpannable(data, Color.RED));
                            map.put("comprehen_collecton_number",
                                    collection);
                            map.put("comprehen_comment_number",
                                    comment);
                            map.put("comprehen_read_number", jsonObject.getString("read")+"阅读");
                            map.put("comprehen_paise_state", praise);
                            map.put("comprehen_from", from);
                            // HashMap equality compares every entry, so an item is skipped only
                            // when all of its values equal those of a map already in the list.
                            if(!list.contains(map)){
                                list.add(map);
                                styleComperhen.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            Log.e("搜索数据解析错误",e.toString());
                        }
                    }
                    listView.setStop();
                }
                @Override
                public void MixedError() {
                    listView.setEnd();
                }

                @Override
                public void VolleyError() {
                    super.VolleyError();
                    listView.setError();
                }


            }.Mixed(params);

        }else {
            // Nothing typed yet (the list's own first load) gets no toast.
            if(text!=null){
                ToolToast.buildToast(this,"请输入正确的搜索内容",1000).show();
            }
            // This branch also ends the loading state, so the list's spinner does not stay on when
            // no request is sent.
            listView.setEnd();
        }
    }



    // 提交搜索时调用
    public boolean onQueryTextSubmit(String query) {
        text = query;
        onRefresh();
        // Returning false leaves the SearchView's default submit handling in place after the
        // refresh.
        return false;
    }

    // 当搜索框中的文本发生变化时，就会调用这个函数
    public boolean onQueryTextChange(String newText) {
        text = newText;
        // Every edit empties the list. An empty query sends nothing and leaves the list blank,
        // while non-empty text starts a new search from offset 0.
        list.clear();
        styleComperhen.notifyDataSetChanged();
        if(newText.length()>0){
            onRefresh();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.find_people, menu);
        final MenuItem item = menu.findItem(R.id.search_people);

        item.setVisible(true);
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        // The search field opens expanded and not iconified, so the user can type at once.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint("请输入关键词");
        mSearchView.onActionViewExpanded();
        mSearchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // The search item is consumed with no further action.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            // Fling and touch scrolling set the adapter's scroll flag. Idle clears it and redraws,
            // so rows bound during the scroll are refreshed.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                styleComperhen.setScrollState(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                styleComperhen.setScrollState(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                styleComperhen.setScrollState(false);
                styleComperhen.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh() {
        // Resets the offset so paging restarts with the new result set.
        listSize=0;
        getData(0);
    }

    @Override
    public void onLoad() {
        // An empty list means nothing from the current query is shown, so loading restarts from
        // offset 0 instead of continuing the old count.
        if(list.size()<=0){
            listSize=0;
        }
        getData(listSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=null;
        // Relies on each row view carrying a tag map with "type" and "id". A video share is told
        // apart from an image share by a non-empty "vid".
        Map<String,String> tag=(Map<String,String>)view.getTag();
        String type=tag.get("type");
        String allId=tag.get("id").toString();
        if(type.equals("2")){
            intent=new Intent(MainSearchActivity.this,QuestionDetailActivity.class);
            intent.putExtra("qid",allId);
        }else if(type.equals("1")){
            String vid=tag.get("vid");
            if(vid!=null&&vid.length()>0){
                intent=new Intent(MainSearchActivity.this,ShareVedioActivity.class);
                intent.putExtra("zid",allId);
            }else{
                intent=new Intent(MainSearchActivity.this,ShareImgActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("zid",allId);
                intent.putExtras(bundle);
            }
        }
        // Types other than "1" and "2" leave intent null, so the tap does nothing.
        if(intent!=null){
            startActivity(intent);
            MainSearchActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
        }
    }
}
