/*
 * Shows a paged list of questions, optionally for the user whose "uid" came in the launching
 * intent. onCreate binds the shared toolbar-and-list layout and registers this activity as the
 * list's refresh, load and item-click listener. Those callbacks call getData, which requests one
 * page at a given offset, turns each JSON question into a row map appended to the list behind the
 * StyleAQ adapter, and reports the outcome back to the list layout. listSize counts rows received
 * since the last refresh and serves as the next offset, and a row click opens
 * QuestionDetailActivity with that row's qid.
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

public class PersonQuestionActivity extends BaseToolbar implements ListViewLayout.OnRefreshLoadListener,ListViewLayout.OnItemClickListener{
    /************************** 定义基类布局资源 ******************************/
    private ListViewLayout listView;
    /**
     * Backing rows for styleAQ; the adapter is built over this same instance, so appending here
     * and calling notifyDataSetChanged is what updates the screen.
     */
    private MyArrayList<Map<String,Object>> list;
    private StyleAQ styleAQ;
    /*************************** 定义基类布局资源 ******************************/
    private Handler mHandler;
    /**
     * Rows received since the last refresh, used as the offset of the next page; for example after
     * two pages of 10 rows it is 20, so onLoad asks for offset 20.
     */
    private int listSize=0;
    /**
     * Stays null unless the intent carries a "uid" string extra; while null, getData sends no uid
     * parameter.
     */
    private String uid = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.view_toolbar_listview);   //基类布局
        // Registers with the SysApplication singleton, the same object whose exit() the settings
        // screen calls on logout.
        SysApplication.getInstance().addActivity(this);
        /*基类布局*/
        ActionBarInit(R.id.home_toolbar,getString(R.string.ic_person_question_grey));

        /************ 接受intent中的内容**************/
        Bundle bundle=this.getIntent().getExtras();
        // Missing extras and a missing "uid" extra both leave uid null.
        if(bundle != null) {
            if (bundle.getString("uid") != null)
                uid = bundle.getString("uid");
            else
                uid= null;
        }else{
            uid = null;
        }
        listView=(ListViewLayout) findViewById(R.id.view_list);   //找到基类布局中的list布局
        list= new MyArrayList<Map<String, Object>>();
        styleAQ=new StyleAQ(PersonQuestionActivity.this,list);
        listView.setAdapter(styleAQ);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshLoadListener(this);

    }

    /**
     * Builds the request parameters from offset and the optional uid; the anonymous ApiWCK
     * subclass overrides the callbacks that receive the page, the list error and the transport
     * error.
     */
    public void getData(final int offset) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("offset",String.valueOf(offset));
        if(uid !=null){
            params.put("uid",uid);
        }
        new ApiWCK(PersonQuestionActivity.this){
            @Override
            public void PersonQuestionListResponse(JSONArray response) {
                // Rows are cleared only when a refreshed page arrives, not when the request is
                // sent, so the old rows stay visible during the request.
                if(offset==0){
                    list.clear();
                }
                int size=response.length();
                // Every returned element is counted, including ones later skipped by a
                // JSONException, so the next offset follows the number of elements the server
                // returned.
                listSize=listSize+size;
                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject question=response.getJSONObject(i);
                        JSONObject brand = null;
                        JSONObject model = null;
                        String titleBrand = question.getString("category")+ ">";
                        if (!question.isNull("brand")) {
                            brand = question.getJSONObject("brand");
                        }
                        if (!question.isNull("model")) {
                            model = question.getJSONObject("model");
                        }
                        // A null or absent model or brand object yields id 0, so every row still
                        // carries numeric ids.
                        int modelId = model == null ? 0 : model.getInt("model_id");
                        int brandId = brand == null ? 0 : brand.getInt("brand_id");
                        if(modelId >0){
                            titleBrand += model.getString("model_name");
                        }else{
                            titleBrand += brandId == 0? "综合车型" : brand.getString("brand_name");
                        }
                        Map<String,Object> item=new HashMap<String,Object>();
                        item.put("qid",question.getString("qid"));
                        item.put("brand_id",brandId);               //品牌id
                        item.put("model_id",modelId);
                        item.put("aq_title",question.getString("title"));
                        item.put("aq_data",question.getString("description"));
                        item.put("aq_read_number",carClass.valueSwitch(question.getInt("answer"),"answer" ));
                        item.put("aq_answer_number",carClass.valueSwitch(question.getInt("focus"),"focus"));
                        item.put("aq_focus_number",carClass.valueSwitch(question.getInt("read"),"read"));
                        // Rows from this list never show a solved state.
                        item.put("aq_solve_state","GONE");
                        item.put("aq_from",carClass.getCategorytoString(question.getInt("category"))+ carClass.carTye(question));
                        list.add(list,item);
                        // The adapter is notified after each appended row rather than once per
                        // page.
                        styleAQ.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the whole page is processed, telling the list layout that this load
                // has stopped.
                listView.setStop();
            }

            @Override
            public void PersonQuestionListError() {
                listView.setEnd();
            }

            // A transport error first runs the ApiWCK default handling, then marks the list with
            // setError, while the list-specific error above uses setEnd.
            @Override
            public void VolleyError() {
                super.VolleyError();
                listView.setError();
            }
        }.PersonQuestionList(params);
    }

    @Override
    public void onRefresh() {
        // Reset before the request so the refreshed page is counted from zero.
        listSize=0;
        getData(0);
    }

    @Override
    public void onLoad() {
        // When no rows are shown, for example after a failed first load, paging restarts from
        // offset 0 instead of a stale count.
        if(list.size()<=0){
            listSize=0;
        }
        getData(listSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(getApplicationContext(),QuestionDetailActivity.class);
        // The row's tag is read as a map holding "qid"; a row without a tag starts nothing.
        Map<String,String> data=(Map)view.getTag();
        if(data!=null){
            intent.putExtra("qid", data.get("qid").toString());
            startActivity(intent);  //携带数据去启动另一个活动
            overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
        }
    }
}
