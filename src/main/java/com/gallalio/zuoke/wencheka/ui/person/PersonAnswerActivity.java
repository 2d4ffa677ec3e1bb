/*
 * Lists the answers written by the user whose id arrives in the "uid" extra. Refresh and load-more
 * from ListViewLayout call getData with an offset equal to the answers received since the last
 * refresh. AnswerListResponse maps each answer and its question into a StyleAQ row, and a tap
 * opens QuestionAnswerDetailActivity for that row's aid.
 */
package com.gallalio.zuoke.wencheka.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.style.StyleAQ;
import com.gallalio.zuoke.wencheka.ui.question.QuestionAnswerDetailActivity;
import com.gallalio.zuoke.wencheka.widget.MyArrayList;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 個人回答界面
 */
public class PersonAnswerActivity extends BaseToolbar implements ListViewLayout.OnRefreshLoadListener,
        ListViewLayout.OnItemClickListener {
    /**
     * Count of answers received since the last refresh, used as the next offset.
     */
    private int listSize = 0;
    /**
     * Null when no uid extra was passed; requests then omit the uid parameter.
     */
    private String uid = null;

    private ListViewLayout listView;
    private StyleAQ styleAQ;
    private MyArrayList<Map<String, Object>> list;

    /**
     * 生成界面，缺省布局的内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.view_toolbar_listview);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.home_toolbar, getString(R.string.ic_person_answer_grey));
        //获取前一个界面传递的信息和数据
        Bundle bundle = getIntent().getExtras();
        //存在数据
        if (bundle != null)
            if (bundle.getString("uid") != null)
                uid = bundle.getString("uid");
            else uid = null;
        else uid = null;
        //获取控件
        listView = (ListViewLayout) findViewById(R.id.view_list);
        list = new MyArrayList<>();
        styleAQ = new StyleAQ(this, list);
        listView.setAdapter(styleAQ);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshLoadListener(this);

    }


    public void getData(final int offset) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));

        if (uid != null) {
            params.put("uid", uid);
        }
        new ApiWCK(this) {
            @Override
            public void AnswerListResponse(JSONArray jsonArray) {
                // A response to offset 0 replaces the list; any other offset appends.
                if (offset == 0) {
                    list.clear();
                }
                int length = jsonArray.length();
                listSize = listSize + length;
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each answer must carry a nested question object; an entry missing it or
                        // any other read field is skipped by the catch, yet still counts toward
                        // listSize.
                        JSONObject q = jsonObject.getJSONObject("question");
                        Map<String, Object> map = new HashMap<>();
                        //回答id和问题id
                        map.put("aid", jsonObject.getString("aid"));
                        map.put("qid", q.getString("qid"));
                        //设置问题的问题标题
                        map.put("aq_title", q.getString("title"));
                        //设置回答的大体内容
                        map.put("aq_data", jsonObject.getString("content"));
                        //设置阅读数
                        map.put("aq_focus_number", jsonObject.getString("read") + "阅读");
                        //设置评论数
                        map.put("aq_answer_number", jsonObject.getString("comments") + "评论");
                        //设置点赞数
                        map.put("aq_read_number", jsonObject.getString("praise") + "点赞");
                        //设置收藏数
                        map.put("aq_solve_state", jsonObject.getString("favorites") + "收藏");
                        //设置来源
                        map.put("aq_from", "GONE");
                        // aq_from is set to "GONE" for every row built here.
                        list.add(list, map);
                        styleAQ.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //停止下拉
                listView.setStop();
            }

            @Override
            public void AnswerListError() {
                // setEnd marks the end of the data, while a network failure calls setError after
                // the base handling.
                listView.setEnd();
            }

            @Override
            public void VolleyError() {
                super.VolleyError();
                listView.setError();
            }
        }.AnswerList(params);

    }

    @Override
    public void onRefresh() {
        listSize = 0;
        getData(0);
    }

    @Override
    public void onLoad() {
        // With an empty list, load-more restarts from offset 0 even if listSize was left nonzero,
        // e.g. after entries that all failed to parse.
        if (list.size() <= 0) {
            listSize = 0;
        }
        getData(listSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view's tag is read as the row map; its "aid" is passed as a string under the
        // "aid" extra.
        Intent intent = new Intent(getApplicationContext(), QuestionAnswerDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("aid", String.valueOf(((Map<String, Object>) view.getTag()).get("aid")));
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
}
