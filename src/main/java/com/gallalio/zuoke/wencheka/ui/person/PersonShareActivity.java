/*
 * Shows a paged list of shared posts, optionally for the user whose "uid" came in the launching
 * intent, following the same flow as the question list. onCreate binds the list layout to a
 * StyleShare adapter over list, onRefresh and onLoad call getData with an offset, and getData
 * appends one row map per JSON element before reporting back to the list layout. listSize
 * accumulates the rows received since the last refresh and becomes the next offset. A clicked row
 * opens the video screen when its "vid" is non-empty and the image screen otherwise, passing its
 * "zid".
 */
package com.gallalio.zuoke.wencheka.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.style.StyleShare;
import com.gallalio.zuoke.wencheka.tools.util.carClass;
import com.gallalio.zuoke.wencheka.ui.share.ShareImgActivity;
import com.gallalio.zuoke.wencheka.ui.share.ShareVedioActivity;
import com.gallalio.zuoke.wencheka.widget.MyArrayList;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonShareActivity extends BaseToolbar implements ListViewLayout.OnRefreshLoadListener,ListViewLayout.OnItemClickListener{
    /***************************基类布局资源**********************************/
    private ListViewLayout listView;
    /**
     * Backing rows for styleShare; the adapter wraps this instance, so rows appended here appear
     * after notifyDataSetChanged.
     */
    private MyArrayList<Map<String, Object>> list;
    private StyleShare styleShare;
    /**************************基类布局资源************************************/

    private Handler mHandler;
    /**
     * Offset for the next page; after a refresh that returns 15 rows, onLoad asks for offset 15.
     */
    private int listSize = 0;
    /**
     * Stays null unless the intent carries a "uid" string extra; while null, no uid parameter is
     * sent.
     */
    private String uid = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.view_toolbar_listview);
        SysApplication.getInstance().addActivity(this);

        /*基类布局*/
        ActionBarInit(R.id.home_toolbar,getString(R.string.ic_person_share_grey));

        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            if (bundle.getString("uid") != null)
                uid = bundle.getString("uid");
            else
                uid= null;
        }else{
            uid = null;
        }
        listView = (ListViewLayout) findViewById(R.id.view_list);   //找到基类布局中的list布局
        list = new MyArrayList<Map<String, Object>>();
        styleShare=new StyleShare(PersonShareActivity.this,list);
        listView.setAdapter(styleShare);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshLoadListener(this);
    }

    /**
     * Builds the offset and optional uid parameters and hands them to ArticleList on an anonymous
     * ApiWCK subclass whose overrides handle the page and both error cases.
     */
    public void getData(final int offset){
        Map<String,String> params = new HashMap<String,String>();
        params.put("offset",String.valueOf(offset));
        if(uid != null){
            params.put("uid", uid);
        }
        new ApiWCK(PersonShareActivity.this){
            @Override
            public void ArticleListResponse(JSONArray response) {
                // Rows are cleared only when the refreshed page arrives, so the old rows stay
                // visible during the request.
                if(offset == 0){
                    list.clear();
                }
                int size = response.length();
                // Every returned element is counted, even ones skipped by a JSONException, so the
                // offset follows the server's element count.
                listSize = listSize + size;
                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject share = response.getJSONObject(i);
                        // Brand and model ids are always 0 for shares; the keys are still filled
                        // in each row.
                        int modelId = 0;
                        int brandId = 0;
                        String shareFrom = carClass.getCategorytoString(share.getInt("category"))+ carClass.carTye(share);
                        // share_img becomes "GONE" when the post has no video, the literal text
                        // "null" when the video has no thumbnail, and the thumbnail value
                        // otherwise; vid stays null without a video, which onItemClick treats as
                        // an image post.
                        String videoThumb = "GONE";
                        String vid = null;
                        if(!share.isNull("video")){
                            JSONObject video =  share.getJSONObject("video");
                            if(video.isNull("thumb")){
                                videoThumb = "null";
                            }else{
                                videoThumb = video.getString("thumb");
                            }
                            vid = video.getString("vid");
                        }
                        Map<String,Object> item=new HashMap<String,Object>();
                        item.put("zid",share.getString("zid"));
                        item.put("brand_id",brandId);                       //品牌id
                        item.put("model_id",modelId);
                        // The header image is always "GONE" in this list.
                        item.put("share_header","GONE");    //用户图片
                        item.put("share_img",videoThumb);    //视频图片
                        item.put("vid",vid);
                        item.put("share_title",share.getString("title"));
                        item.put("share_data",share.getString("content")); //随笔内容
                        item.put("share_collecton_number",carClass.valueSwitch(share.getInt("favorites"),"favorites"));
                        item.put("share_comment_number",carClass.valueSwitch(share.getInt("comments"),"comments"));
                        item.put("share_read_number",carClass.valueSwitch(share.getInt("read"),"read"));
                        item.put("share_paise_state",carClass.valueSwitch(share.getInt("praise"),"praise"));
                        item.put("share_from",shareFrom);
                        list.add(list, item);
                        styleShare.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the whole page is processed, telling the list layout that this load
                // has stopped.
                listView.setStop();
            }

            @Override
            public void ArticleListError() {
                listView.setEnd();
            }

            @Override
            public void VolleyError() {
                super.VolleyError();
                listView.setError();
            }
        }.ArticleList(params);
    }

    @Override
    public void onRefresh() {
        listSize = 0;
        getData(0);
    }

    @Override
    public void onLoad() {
        // When no rows are shown, paging restarts from offset 0 instead of a stale count.
        if(list.size() <= 0 ){
            listSize = 0;
        }
        getData(listSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag is read as a map holding "zid" and "vid"; a row without a tag starts
        // nothing.
        Map<String,String> tag = (Map)view.getTag();
        if(tag != null){
            String zid = tag.get("zid");
            String vid = tag.get("vid");
            Intent intent = null ;
            // A null or empty vid opens the image screen; both branches end with "zid" among the
            // intent extras, one added directly and one through a Bundle.
            if(vid != null  &&  vid.length() >0){
                intent = new Intent(this, ShareVedioActivity.class);
                intent.putExtra("zid", zid);
            }else{
                intent = new Intent(this, ShareImgActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("zid", zid);
                intent.putExtras(bundle);
            }
            if(intent != null){
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
            }
        }
    }
}
